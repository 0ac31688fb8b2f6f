package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.inventory.CreateOtherDeviceRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Sends inventory requests to the check-in server, building each URL from the configured base
 * check-in URL.
 */
class InventoryService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // A 401 answer makes the wrapper sign in with the refresh token and send the request once more.
    suspend fun createOtherDeviceType(storeId: Int, deviceName: String): String {
        val response: String = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/inventory/devices/create")
            // Marks the body as JSON so the request object is serialized as JSON.
            contentType(ContentType.Application.Json)
            setBody(CreateOtherDeviceRequest(storeId, deviceName))
        }
        return response
    }

}
