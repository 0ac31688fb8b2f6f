package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.InventoryItemsModel
import com.ralrovio.checkin.server.model.inventory.InventoryModelsResponse
import io.ktor.client.request.url

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // A 401 answer makes the wrapper sign in again with the refresh token and retry once.
    suspend fun findInventoryModelsByItemId(itemId: Int): List<InventoryItemsModel> {
        val result = httpClient.get<InventoryModelsResponse> {
            // The id goes into the path unchecked, so zero or negative ids reach the server as is.
            url("${serverConfig.baseCheckInUrl}/inventory/models/$itemId")
        }
        // Callers get only the model list; other response fields are dropped.
        return result.inventoryModels
    }
}
