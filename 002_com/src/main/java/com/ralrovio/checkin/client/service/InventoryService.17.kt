package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.GetInventoryItemResponse
import com.ralrovio.checkin.server.model.inventory.InventoryItem
import com.ralrovio.logger.d
import com.ralrovio.logger.w

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun findInventoryItemById(id: Int): InventoryItem {
        return try {
            val response: GetInventoryItemResponse = httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/inventory/items/get/$id")
            }.body<GetInventoryItemResponse>()
            return response.inventoryItem
        }
        catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 triggers a refresh; any other HTTP status is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            // On 401, refresh the session and retry the request once
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signedIn = httpClient.authManager.signInWithRefreshToken()
            if(signedIn is SignInResponse.Success) {
                // This retry runs outside the try, so a second 401 or other failure propagates to
                // the caller without another refresh.
                return httpClient.httpClient.get {
                    url("${serverConfig.baseCheckInUrl}/inventory/items/get/$id")
                }.body<GetInventoryItemResponse>().inventoryItem
            }
            // If the refresh fails, the caller receives the original 401 error rather than the
            // sign-in result.
            throw e
        }
    }
}
