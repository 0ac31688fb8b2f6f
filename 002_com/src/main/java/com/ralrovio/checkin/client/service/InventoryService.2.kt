package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.CreateInventoryItemRequest
import com.ralrovio.checkin.server.model.inventory.CreateInventoryItemResponse
import com.ralrovio.checkin.server.model.inventory.InventoryItem
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Sends inventory requests through the shared HttpWrapper, building each URL from
 * serverConfig.baseCheckInUrl.
 */
class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posts a new inventory item. When the server answers 401, HttpWrapper signs in with
    // the refresh token and sends the request once more.
    suspend fun createInventoryItem(req: CreateInventoryItemRequest): InventoryItem {
        val createInventoryItemResponse: CreateInventoryItemResponse =
            httpClient.post {
                url("${serverConfig.baseCheckInUrl}/inventory/items/create")
                // The JSON content type lets Ktor's content negotiation choose a converter to
                // serialize req.
                contentType(ContentType.Application.Json)
                setBody(req)
            }

        // Callers get only the item, not the response wrapper.
        return createInventoryItemResponse.inventoryItem
    }
}
