package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemSkuRequest
import com.ralrovio.checkin.server.model.inventory.VerifyInventoryItemSkuResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Store-scoped SKU duplicate check: posts the request, retries once after a refresh-token
// sign-in on a 401, and returns the result flag.
class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun verifySkuDuplicatedForStore(storeId: Int, sku: String): Boolean {
        // Local function so the retry posts the same storeId and sku as the first attempt.
        suspend fun verify(): VerifyInventoryItemSkuResponse {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/sku/verify")
                contentType(ContentType.Application.Json)
                setBody(VerifyInventoryItemSkuRequest(storeId = storeId, sku = sku))
            }.body()
        }
        return try {
            verify().result
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged here, including those rethrown below.
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    // Only one retry: an exception from the second verify() escapes this catch and
                    // propagates, and any sign-in result other than Success rethrows the original
                    // 401.
                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> verify().result
                        else -> throw e
                    }
                }
                else -> throw e
            }
        }
    }
}
