package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.CreateInventoryItemResponse
import com.ralrovio.checkin.server.model.inventory.InventoryItem
import com.ralrovio.checkin.server.model.inventory.UpdateInventoryItemRequest

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Posts the update; on a 401 signs in again with the refresh token and retries once.
    suspend fun updateInventoryItem(req: UpdateInventoryItemRequest): InventoryItem {
        val response = try {
            httpClient.httpClient
                .post {
                    url(serverConfig.baseCheckInUrl + "/inventory/items/update")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
                .body<CreateInventoryItemResponse>()

        } catch (e: ServiceException.Http) {
            // This is logged before the status check, so 401s that get retried are recorded too.
            HttpWrapper.logger.w(e)
            // Only a 401 triggers a refresh. Other status codes are rethrown unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Any sign-in result other than Success rethrows the original 401 exception.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success ->
                        httpClient.httpClient
                            .post {
                                // The same request is sent once more. An exception from this retry
                                // is not caught by the surrounding try and reaches the caller.
                                url(serverConfig.baseCheckInUrl + "/inventory/items/update")
                                contentType(ContentType.Application.Json)
                                setBody(req)
                            }
                            .body<CreateInventoryItemResponse>()
                    else -> throw e
                }
            } else {
                throw e
            }
        }

        return response.inventoryItem
    }
}
