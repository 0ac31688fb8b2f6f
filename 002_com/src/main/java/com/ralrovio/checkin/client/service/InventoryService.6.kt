package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.FindInventoryOtherPartsRequest
import com.ralrovio.checkin.server.model.inventory.FindInventoryOtherPartsResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posted through the wrapper, which signs in again with the refresh token and retries once on a 401
    suspend fun findInventoryOtherPartByStore(
        partType: String,
        storeId: Int,
    ): FindInventoryOtherPartsResponse = httpClient.post {
        // The path starts with a slash, so the base URL must not end with one.
        url("${serverConfig.baseCheckInUrl}/inventory/items/getOtherParts")
        // The JSON content type selects how the request object below is serialized.
        contentType(ContentType.Application.Json)
        // Arguments go in store-then-type order, the reverse of this function's parameters.
        setBody(FindInventoryOtherPartsRequest(storeId, partType))
    }
}
