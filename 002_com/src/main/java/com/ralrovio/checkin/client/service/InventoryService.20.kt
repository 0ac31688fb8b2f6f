package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.InventorySkusResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Gets a list of SKUs that exist in a given store.
     *
     * @param storeId The store ID to check
     * @return List of SKUs available in the store
     * @throws ServiceException.Http on failure
     */
    suspend fun findSkusByStore(storeId: Int): List<String> {
        // Declared locally so the identical request can be sent again after a token refresh.
        suspend fun request(): InventorySkusResponse = httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/inventory/skus/stores/$storeId")
        }.body()
        val response = try {
            request()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Reauth if Unauthorized
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only one retry is made. If the refresh does not succeed, the original 401 is
                // rethrown, and any error from the second request propagates without another
                // attempt.
                if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                    throw e
                }
            }
            // try again
            request()
        }
        return response.skus
    }
}
