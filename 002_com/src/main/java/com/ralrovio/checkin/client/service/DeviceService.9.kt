package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posts the check-in status; on a 401 it signs in with the refresh token and retries once.
    suspend fun updateCheckInStatus(checkInStatus: CheckInStatus): CheckInStatusResponse {
        // Only ServiceException.Http is handled; other exceptions propagate unchanged.
        return try {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/status/update")
                contentType(ContentType.Application.Json)
                setBody(checkInStatus)
            }
            response.body()
        } catch (exception: ServiceException.Http) {
            HttpWrapper.logger.w(exception)
            if (exception.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // The retry is outside the try, so a second failure propagates to the caller
                    // instead of triggering another sign-in; this caps it at one attempt.
                    val response = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/status/update")
                        contentType(ContentType.Application.Json)
                        setBody(checkInStatus)
                    }
                    return response.body()
                }
            }
            // Reached for any non-401 error or a failed refresh, so the caller sees the original
            // HTTP error, not the sign-in result.
            throw exception
        }
    }

}
