package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ApiClientPlatform
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest

import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Posts the gzipped device logs. The wrapper's post retries the request once after a 401,
    // when signing in again with the refresh token succeeds.
    suspend fun uploadCheckInDeviceRawFile(
        request: CheckInDeviceLogsRequest
    ) {
        httpClient.post {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/deviceLogs/upload")
            // Names the payload as it is after decompression, not the gzipped bytes actually sent.
            contentType(ContentType.Application.Json)
            // Serialized to text first so the gzip step compresses the JSON itself.
            val bodyJson = Json.encodeToString<CheckInDeviceLogsRequest>(request)
            val body = ApiClientPlatform.encodeToGzip(bodyJson)
            setBody(body, typeInfo<CheckInDeviceLogsRequest>())
            // Tells the server to decompress the body before reading it as the JSON type set
            // above; without it the compressed bytes would be parsed as JSON.
            headers { append(HttpHeaders.ContentEncoding, "gzip") }
        }
    }

}
