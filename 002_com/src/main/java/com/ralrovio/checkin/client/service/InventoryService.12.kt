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
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun updateTaxableInventoryItem(
        id: Int,
        taxable: Boolean
    ): InventoryItem {
        // A local function lets the retry build a fresh request with the same id and flag.
        suspend fun send(): HttpResponse =
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/update/taxable")
                contentType(ContentType.Application.Json)
                setBody(
                    UpdateInventoryItemRequest(
                        id = id,
                        appliedTax = taxable
                    )
                )
            }
        // On a 401 the request is retried once after a refresh-token sign-in.
        val result: GetInventoryItemResponse = try {
            send().body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including a 401 that is then retried.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val response = httpClient.authManager.signInWithRefreshToken()
                if (response is SignInResponse.Success) {
                    // A failure on this second attempt is not caught here, so a repeated 401
                    // reaches the caller instead of triggering another refresh.
                    send().body()
                } else {
                    // If the refresh sign-in does not succeed, the original 401 is rethrown.
                    throw e
                }
            } else {
                throw e
            }
        }
        return result.inventoryItem
    }
}
