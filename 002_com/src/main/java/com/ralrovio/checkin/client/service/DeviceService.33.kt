package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.UpdateCheckInTaxesRequest
import com.ralrovio.checkin.server.model.device.UpdateCheckInTaxesResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Calls device check-in endpoints through HttpWrapper, building URLs from ServerConfig's base
 * check-in URL.
 */
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Update the taxes of a check-in with the given id
     */
    suspend fun updateCheckInTaxes(id: String, taxes: Double, storeId: Int): DeviceCheckIn {
        // HttpWrapper.post retries once after signing in with the refresh token on a 401
        val response: UpdateCheckInTaxesResponse = httpClient.post {
            // The path is appended directly, so baseCheckInUrl should not end with a slash.
            url(serverConfig.baseCheckInUrl + "/devices/checkins/taxes/update")
            contentType(ContentType.Application.Json)
            // Id, taxes and storeId are sent together as one JSON object.
            setBody(
                UpdateCheckInTaxesRequest(
                    id,
                    taxes,
                    storeId
                )
            )
        }

        // Only the updated check-in is returned to callers.
        return response.checkIn
    }

}
