package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryItemsRequest
import com.ralrovio.checkin.server.model.inventory.FindCatalogInventoryItemsResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class InventoryService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    /**
     * Paging is offset-based. With the defaults the first call returns items 0–19, and the next
     * page needs offset = 20.
     */
    suspend fun searchAllInventoryItemsForModel(
        model: String,
        categoryId: String,
        categoryItem: String,
        storeId: Int,
        limit: Int = 20,
        offset: Int = 0,
    ): FindCatalogInventoryItemsResponse {
        // HttpWrapper.post retries once after a refresh-token sign-in on 401
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/inventory/items/get/catalog")
            contentType(ContentType.Application.Json)
            // Arguments are positional. offset and limit are both Int, and the three filters are
            // Strings, so reordering the request constructor's parameters would silently swap them
            // instead of failing to compile.
            setBody(
                FindCatalogInventoryItemsRequest(
                    offset,
                    limit,
                    storeId,
                    model,
                    categoryId,
                    categoryItem,
                )
            )
        }
    }
}
