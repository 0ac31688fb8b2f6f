package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.GetInventoryItemResponse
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
    private val serverConfig: ServerConfig,
) {

    // Sets the track-in-inventory flag of one inventory item. On an unauthorized response it
    // signs in with the refresh token and sends the request once more before reading the item.
    suspend fun updateTrackInventoryInventoryItem(
        id: Int,
        trackInInventory: Boolean
    ): InventoryItem {
        val result: GetInventoryItemResponse = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/update/trackInventory")
                contentType(ContentType.Application.Json)
                setBody(
                    UpdateInventoryItemRequest(
                        id = id,
                        trackInventory = trackInInventory,
                    )
                )
            }.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged here, including a 401 that is then retried.
            HttpWrapper.logger.w(e)
            // Any status other than 401 is rethrown after logging, and no refresh is tried.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val res = httpClient.authManager.signInWithRefreshToken()
                // Only a successful refresh leads to a retry. Any other sign-in result rethrows
                // the original 401 exception, not an error from the sign-in.
                if (res !is SignInResponse.Success) {
                    throw e
                } else {
                    // This retry runs inside the catch block, so a second 401 or any other failure
                    // reaches the caller directly, with no further refresh attempt.
                    val retried = httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/inventory/items/update/trackInventory")
                        contentType(ContentType.Application.Json)
                        setBody(
                            UpdateInventoryItemRequest(
                                id = id,
                                trackInventory = trackInInventory,
                            )
                        )
                    }
                    retried.body()
                }
            }
        }
        return result.inventoryItem
    }
}
