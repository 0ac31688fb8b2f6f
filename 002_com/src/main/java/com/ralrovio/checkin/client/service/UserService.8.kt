package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyPhoneResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    companion object {
        private val logger: Logger = Logger("UserService")
    }

    /**
     * Requests the phone verification, which is retried once after a
     * refresh-token sign-in when the server answers 401.
     */
    suspend fun triggerPhoneVerification(): UserTriggerVerifyPhoneResponse {
        // Only ServiceException.Http is caught; any other failure propagates unchanged.
        return try {
            httpClient
                .httpClient
                .request("${serverConfig.baseCheckInUrl}/users/phone/verify") {
                    method = HttpMethod.Get
                }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val result = httpClient.authManager.signInWithRefreshToken()
                if (result is SignInResponse.Success) {
                    // The retry sits outside the try, so a second failure, even another 401,
                    // reaches the caller without a further refresh.
                    httpClient.httpClient.request("${serverConfig.baseCheckInUrl}/users/phone/verify") {
                        method = HttpMethod.Get
                    }.body()
                } else {
                    // A failed refresh rethrows the original 401 exception, not a sign-in error.
                    throw e
                }
            } else {
                // Non-401 HTTP errors are rethrown without a retry.
                throw e
            }
        }
    }
}
