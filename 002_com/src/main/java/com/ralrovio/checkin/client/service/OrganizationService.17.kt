package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.StorePermission
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Sends the delete at most twice: once, then again only after a 401 and a successful refresh.
     * Exceptions other than ServiceException.Http are not caught here.
     */
    suspend fun deleteStorePermission(
        storeId: Int,
        organizationId: Int,
        userId: String
    ) {
        try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/delete/store-permission")
                contentType(ContentType.Application.Json)
                setBody(StorePermission(userId, organizationId, storeId))
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 is worth a token refresh; any other HTTP failure goes straight back to
            // the caller.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d(null, "Received 401, trying to sign in with refresh token")
            val authManager = httpClient.authManager
            when (authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // Retry once with the refreshed session; failures now propagate to the caller
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/organizations/delete/store-permission")
                        contentType(ContentType.Application.Json)
                        setBody(StorePermission(userId, organizationId, storeId))
                    }.body<Unit>()
                }
                else -> {
                    // The refresh did not succeed, so the caller sees the original 401 rather than
                    // the refresh outcome.
                    throw e
                }
            }
        }
    }

}
