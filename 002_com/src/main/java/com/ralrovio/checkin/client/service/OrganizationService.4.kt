package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.FindStoresForOrganizationResponse
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class OrganizationService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Fetches the stores linked to the given [organizationId].
     * The endpoint is GET /organizations/{id}/stores.
     *
     * @param organizationId The id of the organization to fetch stores for.
     * @return A [FindStoresForOrganizationResponse] containing the list of stores.
     */
    private suspend fun executeFindStores(organizationId: Int): FindStoresForOrganizationResponse =
        httpClient
            .httpClient
            .prepareRequest {
                url("${serverConfig.baseCheckInUrl}/organizations/$organizationId/stores")
                method = HttpMethod.Get
            }
            .execute()
            .body()

    /**
     * Fetches all stores that belong to the organization identified by [organizationId].
     * Retries once after refreshing the session when the first call returns 401.
     *
     * @param organizationId The id of the organization whose stores are requested.
     * @return The stores of the organization.
     */
    suspend fun findStoresForOrganization(organizationId: Int): List<Store> {
        // Exceptions other than ServiceException.Http are not caught here.
        val response = try {
            executeFindStores(organizationId)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.warn(e)
            // Every HTTP error is logged, but only a 401 leads to a session refresh; any other
            // status is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.debug(
                "Received 401, trying to sign in with refresh token"
            )
            // Only one retry is made: a failure from the second executeFindStores call propagates
            // uncaught, and any refresh result other than Success rethrows the original 401.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> executeFindStores(organizationId)
                else -> throw e
            }
        }
        return response.stores
    }
}
