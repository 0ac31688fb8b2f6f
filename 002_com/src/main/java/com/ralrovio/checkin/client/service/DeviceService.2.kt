package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResponse
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun createDeviceCheckIn(req: CreateDeviceCheckInRequest): DeviceCheckIn {
        // A local function, so the retry after a token refresh resends the same body to the same
        // URL.
        suspend fun checkIn(): CreateDeviceCheckInResponse {
            val res =
                httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/create")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
            return res.body()
        }

        val response =
            try {
                checkIn()
            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)
                // Only a 401 triggers a refresh; any other HTTP failure is rethrown after logging.
                if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                    throw e
                }
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signIn = httpClient.authManager.signInWithRefreshToken()
                // A failed refresh rethrows the original 401. The retry runs once, and its failure
                // propagates without another refresh.
                if (signIn !is SignInResponse.Success) {
                    throw e
                }
                // Retry the original request after sign in.
                checkIn()
            }
        return response.deviceCheckIn
    }
}
