package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class DeviceService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {



    /**
     * Finds the notifications of a specific check-in status.
     * On a 401 answer it signs in with the refresh token and retries the request once.
     * @param statusId the identifier of the check-in status.
     * @return [CheckInStatusNotificationsResponse] containing the notifications.
     */
    suspend fun findStatusNotifications(statusId: Int): CheckInStatusNotificationsResponse {
        return try {
            httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/status/findStatusNotifications/$statusId")
            }.body<CheckInStatusNotificationsResponse>()
        } catch (exception: ServiceException.Http) {
            HttpWrapper.logger.w(t = exception)
            if (exception.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry runs inside the catch block, so a second failure, including
                        // another 401, goes straight to the caller without another sign-in
                        // attempt.
                        httpClient.httpClient.get {
                            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/findStatusNotifications/$statusId")
                        }.body<CheckInStatusNotificationsResponse>()
                    }
                    else -> {
                        // If the refresh-token sign-in fails in any way, the caller gets the
                        // original 401 exception, not the sign-in result.
                        throw exception
                    }
                }
            } else {
                // Other HTTP errors are rethrown unchanged and never retried.
                throw exception
            }
        }
    }
}
