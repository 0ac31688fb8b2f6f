package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // On a 401 the wrapper signs in with the refresh token and sends the archive once more.
    suspend fun archiveDeviceCheckIn(req: ArchiveCheckInsRequest) {
        httpClient.put<Unit> {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/archive")
            // Ktor's content negotiation picks the serializer from this content type, so without
            // it setBody cannot send the request object as JSON.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
    }

}
