package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.FindDeviceTestResponse
import com.ralrovio.checkin.server.model.device.FindDeviceTestsRequest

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

    /**
     * Finds the last device test for a check-in id. On a 401 it signs in with the
     * refresh token once and repeats the request.
     */
    suspend fun findLastTestByCheckInId(checkInId: String): DeviceTest {
        // Both branches yield a FindDeviceTestResponse, and deviceTest is read from whichever one
        // succeeded. Only ServiceException.Http is caught; other exceptions propagate unchanged.
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/tests/findLastByCheckInId")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceTestsRequest(checkInId))
            }.body<FindDeviceTestResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, whether or not it is retried.
            HttpWrapper.logger.w(e)
            // Only a 401 triggers the refresh attempt; every other status is rethrown after
            // logging.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(null, "Received 401, trying to sign in with refresh token")
                // Try sign in with refresh token and repeat the request in case of success
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry sits inside the catch, so a second failure, including another
                        // 401, is not caught here and propagates to the caller. The request must
                        // match the one above.
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/devices/tests/findLastByCheckInId")
                            contentType(ContentType.Application.Json)
                            setBody(FindDeviceTestsRequest(checkInId))
                        }.body<FindDeviceTestResponse>()
                    }
                    else -> {
                        // Refresh token failed, re-throw
                        throw e
                    }
                }

            } else {
                // Not an auth error, re-throw
                throw e
            }
        }.deviceTest
    }

}
