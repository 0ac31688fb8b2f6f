package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserTriggerVerifyEmailResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class UserService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    companion object {
        private lateinit var logger: Logger
    }

    // Requests the email verification endpoint. On an unauthorized response it signs in again with
    // the refresh token and retries the request once.
    suspend fun triggerEmailVerification(language: String): UserTriggerVerifyEmailResponse = try {
        httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/users/email/verify/${language}")
        }.body<UserTriggerVerifyEmailResponse>()

    } catch (apiEx: ServiceException.Http) {
        HttpWrapper.logger.w(apiEx)
        // Every status other than 401 rethrows the original exception unchanged.
        if(apiEx.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // If the refresh sign-in fails, the caller gets the original 401 exception, not the
            // sign-in result.
            if (signInResponse is SignInResponse.Success) {
                // Any failure of this retry is thrown from inside the catch block, so it reaches
                // the caller uncaught and triggers no further refresh.
                httpClient.httpClient.get {
                    url("${serverConfig.baseCheckInUrl}/users/email/verify/${language}")
                }.body<UserTriggerVerifyEmailResponse>()
            } else throw apiEx
        } else throw apiEx
    }
}
