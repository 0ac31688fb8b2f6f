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
     * Null filter lists are passed into the request unchanged.
     */
    suspend fun findAllInventoryItems(
        query: String,
        storeId: Int,
        categoryId: String,
        partType: List<String>,
        deviceType: List<String>?,
        brands: List<String>?,
        models: List<String>?
    ): FindInventoryItemsForStoreResponse {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/findAll")
                contentType(ContentType.Application.Json)
                setBody(FindInventoryItemsForStoreRequest(
                    storeId = storeId,
                    query = query,
                    categoryId = categoryId,
                    partType = partType,
                    deviceType = deviceType,
                    brand = brands,
                    model = models,
                ))
            }.body()
        } catch (e: ServiceException.Http) {
            // On 401 the session is refreshed and the request is sent once more
            HttpWrapper.logger.w(throwable = e)
            // Only HTTP 401 leads to a retry. Other status codes are rethrown unchanged, and
            // exceptions other than ServiceException.Http are never caught here.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d(message = "Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // If the refresh does not succeed, the caller gets the original 401 exception, not the
            // sign-in result.
            if (signInResponse !is SignInResponse.Success) throw e

            // The retry sits inside the catch block, so a second failure, even another 401,
            // propagates to the caller and is never retried again.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/findAll")
                contentType(ContentType.Application.Json)
                setBody(FindInventoryItemsForStoreRequest(
                    storeId = storeId,
                    query = query,
                    categoryId = categoryId,
                    partType = partType,
                    deviceType = deviceType,
                    brand = brands,
                    model = models,
                ))
            }.body()
        }
    }
}
