/*
 * Routes user operations to remote clients, each call wrapped in withRepositoryContext: desktop
 * feature changes go through pgUserClient, while team listings, store invites and invite checks go
 * through apiClient.user. Invites first read the language settings from utilRepository so that the
 * request carries a locale.
 */
package com.ralrovio.checkin.repository.users

import com.adcentral.apiclient.core.UserClient
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.logger.Logger

class UsersRepository(
    private val pgUserClient: UserClient,
    private val apiClient: CheckInServiceClient,
    private val utilRepository: UtilRepository
) : BaseRepository() {
    companion object {
        private val logger = Logger(BaseRepository::class.simpleName!!)
    }

    suspend fun getStoreTeamMembers(storeId: Int, organizationId: Int): List<User> = withRepositoryContext {
        apiClient.user.getStoreTeamMembers(storeId, organizationId)
    }

    suspend fun createOrUpdateUserDesktopFeature(
        userId: String,
        storeId: Int,
        feature: CheckinFeatureTypes
    ): Unit = withRepositoryContext {
        pgUserClient.createOrUpdateUserDesktopFeature(userId, storeId, feature)
    }

    /**
     * Counterpart of createOrUpdateUserDesktopFeature, with the same user, store and feature
     * arguments, but delegating to deleteUserDesktopFeature.
     */
    suspend fun deleteUserFeature(
        userId: String,
        storeId: Int,
        feature: CheckinFeatureTypes
    ): Unit = withRepositoryContext {
        pgUserClient.deleteUserDesktopFeature(userId, storeId, feature)
    }

    suspend fun sendInviteToStore(
        storeId: Int,
        email: String,
        permissions: List<CheckinFeatureTypes>
    ): Unit = withRepositoryContext {
        // Fetched before the invite call, so if reading the settings fails, no invite is sent.
        val language = utilRepository.getLanguageSettings()
        apiClient.user.sendInviteToStore(
            storeId = storeId,
            email = email,
            permissions = permissions,
            language = language.locale
        )
    }

    suspend fun verifyUserInvite(
        storeId: Int,
        email: String
    ): Boolean = withRepositoryContext {
        // Only the response's result flag is returned to the caller.
        apiClient.user.verifyUserInvite(
            storeId = storeId,
            email = email
        ).result
    }
}
