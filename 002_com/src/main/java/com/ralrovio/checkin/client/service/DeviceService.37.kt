package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class DeviceService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    /**
     * Check if it's allowed to delete a check-in status.
     * On a 401 the request is retried once after a refresh-token sign-in.
     */
    suspend fun allowDeleteCheckInStatus(statusId: Int): Boolean {

        // A local function lets the retry send the same request again.
        suspend fun checkStatus(): Boolean = httpClient
            .httpClient
            .request("${serverConfig.baseCheckInUrl}/devices/checkins/status/allowDeleteCheckInStatus/$statusId") {
                method = HttpMethod.Get
            }.body()

        return try {
            checkStatus()
        } catch (httpE: ServiceException.Http) {
            // Every HTTP failure is logged, even those rethrown below.
            HttpWrapper.logger.w(httpE)

            if (httpE.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // The retry runs inside the catch, so a second 401 or any other failure goes
                // straight to the caller and no further sign-in is attempted.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    checkStatus()
                } else {
                    throw httpE
                }
            } else {
                throw httpE
            }
        }
    }
}
