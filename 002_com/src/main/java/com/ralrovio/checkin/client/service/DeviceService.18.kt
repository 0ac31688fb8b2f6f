package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceTestResponse
import com.ralrovio.checkin.server.model.device.DeviceTest

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DeviceService(
        private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
    )
{
    /**
     * Sends the request as JSON in a PUT to the check-in devices/tests endpoint and returns only
     * the created test.
     */
    suspend fun createCheckInTest(req: CreateDeviceTestRequest): DeviceTest {
        // On a 401 the wrapper signs in again with the refresh token and retries once.
        val res = httpClient.put<CreateDeviceTestResponse> {
            url("${serverConfig.baseCheckInUrl}/devices/tests")
            // The JSON content type lets the client's serializer encode req as the body.
            contentType(ContentType.Application.Json)
            setBody(req)
        }

        // Any other fields of the response are dropped here.
        return res.deviceTest
    }
}
