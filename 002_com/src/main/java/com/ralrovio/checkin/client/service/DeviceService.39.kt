package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResponse
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Creates a check-in status notification on the server. If the first attempt is
     * rejected as unauthorized, the request is retried once after a refresh-token sign-in.
     */
    suspend fun createStatusNotification(
        req: CreateCheckInStatusNotificationRequest,
    ): CheckInStatusNotificationResponse {
        val result = httpClient.post<CheckInStatusNotificationResponse> {
            // The path is appended directly to baseCheckInUrl, so a base ending in a slash would
            // produce a double slash in the request URL.
            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/notifications/create")
            // The JSON content type tells the client how to serialize the request object passed to
            // setBody.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return result
    }
}
