package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryItemsResponse
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryOtherItemsRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class InventoryService(
        private val httpClient: HttpWrapper,
        private val serverConfig: ServerConfig
) {

    suspend fun searchAllInventoryOtherItems(
            deviceType: List<String>,
            categoryId: String,
            categoryItem: String,
            storeId: Int,
            limit: Int,
            offset: Int
    ): FindCatalogInventoryItemsResponse {
        // A local function so the retry after refresh sends the same URL and body; the retry is
        // outside the try, so a second 401 propagates.
        suspend fun request() =
                httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/inventory/items/get/catalog/other") {
                    contentType(ContentType.Application.Json)
                    // Arguments are positional, so their order must match the request
                    // constructor's parameter order.
                    setBody(
                            FindCatalogInventoryOtherItemsRequest(
                                    offset,
                                    limit,
                                    storeId,
                                    deviceType,
                                    categoryId,
                                    categoryItem
                            )
                    )
                }.body<FindCatalogInventoryItemsResponse>()

        // Only ServiceException.Http is caught; other exceptions pass through unlogged.
        return try {
            request()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // On 401 refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

                val authManager = httpClient.authManager
                val signInResponse = authManager.signInWithRefreshToken()

                // Any sign-in result other than Success rethrows the original 401, not a sign-in
                // error, so callers always see the first failure.
                when (signInResponse) {
                    is SignInResponse.Success -> request()
                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }
}
