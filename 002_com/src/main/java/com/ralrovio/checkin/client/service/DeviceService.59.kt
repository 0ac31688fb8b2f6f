package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class DeviceService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    // Sends an immediate status notification for a check-in. If the request is rejected as
    // unauthorized, signs in with the refresh token and retries once.
    suspend fun immediateStatusNotification(checkinId: Int) {

        try {
            return httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/notifications/immediate/$checkinId")
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val result = httpClient.authManager.signInWithRefreshToken()
                if (result is SignInResponse.Success) {
                    // This retry is outside the try, so any failure here, even another 401, goes
                    // straight to the caller with no second refresh.
                    return httpClient.httpClient.get {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/notifications/immediate/$checkinId")
                    }.body<Unit>()
                }
            }

            // Reached when the status isn't 401 or the refresh sign-in fails, so the caller gets
            // the original HTTP error.
            throw e
        }
    }
}
