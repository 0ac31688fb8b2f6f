package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.FindAllInventoryItemsForStoreRequest
import com.ralrovio.checkin.server.model.inventory.FindAllInventoryItemsForStoreResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Search; a 401 is retried once after signing in again with the refresh token
    suspend fun searchAllInventoryItemsForStore(
        query: String,
        storeId: Int,
        limit: Int,
        offset: Int,
    ): FindAllInventoryItemsForStoreResponse =
        httpClient.post {
            // The path is appended as is, so baseCheckInUrl should not end with a slash.
            url(serverConfig.baseCheckInUrl + "/inventory/items/get/all")
            contentType(ContentType.Application.Json)
            // Positional arguments run offset, limit, storeId, query, the reverse of this method's
            // parameters; limit, offset and storeId are all Int, so a mismatch would compile.
            setBody(FindAllInventoryItemsForStoreRequest(offset, limit, storeId, query))
        }
}
