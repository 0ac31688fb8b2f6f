package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Looks up a check-in status notification, retrying once after refreshing the sign-in
    // when the server answers 401.
    suspend fun getCheckinStatusNotifications(statusId: Int): CheckInStatusNotificationsResponse {
        return try {
            val call = httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/statusNotifications/$statusId")
            }
            call.body<CheckInStatusNotificationsResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged as a warning, including those rethrown below.
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // A failed refresh rethrows the original 401 rather than any error from the sign-in
            // attempt.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                throw e
            }
            // This second request is inside the catch, not the try, so another 401 goes straight
            // to the caller instead of starting a second refresh.
            val call = httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/statusNotifications/$statusId")
            }
            call.body<CheckInStatusNotificationsResponse>()
        }
    }
}
