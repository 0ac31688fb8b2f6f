package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.FindInventoryItemsForStoreRequest
import com.ralrovio.checkin.server.model.inventory.FindInventoryItemsForStoreResponse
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
    /**
     * Posts the inventory search for a store. On a 401 it signs in again with the
     * refresh token and retries the request once.
     */
    suspend fun findInventoryItemsForStore(query: String, storeId: Int, categoryId: String, partType: List<String>, deviceType: List<String>?, brands: List<String>?, models: List<String>?, limit: Int = 20, offset: Int = 0): FindInventoryItemsForStoreResponse {
        // Only ServiceException.Http is caught, so any other exception from the request or body
        // decoding passes straight to the caller.
        return try {
            val response = httpClient.httpClient.post(block = {
                url(serverConfig.baseCheckInUrl + "/inventory/items/get")

                contentType(ContentType.Application.Json)
                setBody(
                    FindInventoryItemsForStoreRequest(
                        offset = offset,
                        limit = limit,
                        storeId = storeId,
                        query = query,
                        categoryId = categoryId,
                        partType = partType,
                        deviceTypes = deviceType,
                        brands = brands,
                        models = models,
                    )
                )
            })
            response.body<FindInventoryItemsForStoreResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged before deciding, including the non-401 ones that are
            // rethrown.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // If the refresh sign-in does not succeed, the original 401 exception is rethrown.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry sits inside the catch block, so if the second request fails,
                    // including with another 401, the error propagates to the caller and there is
                    // no further retry.
                    val response = httpClient.httpClient.post(block = {
                        url(serverConfig.baseCheckInUrl + "/inventory/items/get")

                        contentType(ContentType.Application.Json)
                        setBody(
                            FindInventoryItemsForStoreRequest(
                                offset = offset,
                                limit = limit,
                                storeId = storeId,
                                query = query,
                                categoryId = categoryId,
                                partType = partType,
                                deviceTypes = deviceType,
                                brands = brands,
                                models = models,
                            )
                        )
                    })
                    response.body<FindInventoryItemsForStoreResponse>()
                } else {
                    throw e
                }
            } else {
                // Status codes other than 401 are never retried.
                throw e
            }
        }
    }

}
