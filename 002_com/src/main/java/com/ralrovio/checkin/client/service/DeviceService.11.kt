package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // On a 401 the request is retried once after a refresh-token sign-in.
    suspend fun findStatusByCheckIn(checkInId: String): String =
        try {
            httpClient.fetchStatusByCheckIn(checkInId)
        } catch (e: ServiceException.Http) {
            // Logged before the status check, so the first 401 is logged even when the retry
            // succeeds.
            HttpWrapper.logger.w(t = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Retried only once; any failure here, including a second 401, reaches the
                    // caller without another refresh.
                    httpClient.fetchStatusByCheckIn(checkInId)
                } else {
                    // A failed refresh rethrows the original 401 rather than the sign-in result.
                    throw e
                }
            } else {
                throw e
            }
        }

    private suspend fun HttpWrapper.fetchStatusByCheckIn(checkInId: String) =
        httpClient.get("${serverConfig.baseCheckInUrl}/devices/checkins/$checkInId/status").body<String>()
}
