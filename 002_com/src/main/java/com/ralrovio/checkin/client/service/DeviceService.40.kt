package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResponse
import com.ralrovio.checkin.server.model.device.UpdateCheckInStatusNotificationRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Updates a checkin status notification.
     * On a 401 the wrapper signs in with the refresh token and retries once.
     */
    suspend fun updateStatusNotification(req: UpdateCheckInStatusNotificationRequest): CheckInStatusNotificationResponse =
        httpClient.post {
            // The path is appended directly to baseCheckInUrl, so that value is expected without a
            // trailing slash.
            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/notifications/update")
            // Marks the body as JSON so req is sent in that format.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
}
