package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Creating a check-in status retries once after signing in again when the first
// attempt is refused as unauthorized.
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    suspend fun createCheckInStatus(
        req: CreateCheckInStatusRequest,
    ): CheckInStatus {
        // Only ServiceException.Http is caught; any other exception propagates without logging or
        // retry.
        return try {
            val response: CheckInStatusResponse =
                httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/devices/checkins/status/create") {
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }.body()
            response.checkInStatus
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d(message = "Received 401, trying to sign in with refresh token")
                    // Any outcome other than SignInResponse.Success rethrows the original 401
                    // exception, so callers never see the sign-in failure itself.
                    when (val res = httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> {
                            // The retry sits outside the try, so a second 401 propagates directly
                            // instead of triggering another refresh; at most two requests are ever
                            // sent.
                            val response: CheckInStatusResponse =
                                httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/devices/checkins/status/create") {
                                    contentType(ContentType.Application.Json)
                                    setBody(req)
                                }.body()
                            response.checkInStatus
                        }

                        else -> {
                            throw e
                        }
                    }
                }

                else -> {
                    // Every non-401 HTTP error is logged and rethrown unchanged.
                    throw e
                }
            }
        }
    }
}
