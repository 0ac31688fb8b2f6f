package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInResponse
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
    // Posts the device check-in; on a 401 it signs in again with the refresh token and retries once.
    suspend fun updateCheckIn(deviceCheckIn: DeviceCheckIn): CheckInResponse {
        val res: CheckInResponse = try {
            performRequest(deviceCheckIn)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 can be fixed by new tokens. Every other HTTP error goes back to the
            // caller unchanged, after being logged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val response = httpClient.authManager.signInWithRefreshToken()
            // If the refresh does not succeed, the original 401 is rethrown, so callers see the
            // check-in failure rather than the sign-in result.
            if (response !is SignInResponse.Success) {
                throw e
            }
            // This retry runs inside the catch block, so a second 401 or any other failure
            // propagates to the caller instead of triggering another refresh.
            performRequest(deviceCheckIn)
        }
        return res
    }

    private suspend fun performRequest(deviceCheckIn: DeviceCheckIn): CheckInResponse {
        return httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/update")
            contentType(ContentType.Application.Json)
            setBody(deviceCheckIn)
        }.body()
    }

}
