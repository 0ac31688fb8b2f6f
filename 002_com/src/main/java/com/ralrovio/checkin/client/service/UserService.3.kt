package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserGetResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class UserService constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Fetches the current user; on a 401 it signs in with the refresh token and retries once.
    suspend fun get(): User {
        val response = try {
            httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/users")
            }.body<UserGetResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 triggers a refresh; other HTTP errors propagate unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            }

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            if (signInResponse is SignInResponse.Success) {
                // This retry sits outside the try, so a second 401 propagates instead of looping.
                httpClient.httpClient.get {
                    url("${serverConfig.baseCheckInUrl}/users")
                }.body<UserGetResponse>()
            } else {
                // A failed refresh rethrows the original 401 error, not the sign-in result.
                throw e
            }
        }

        // A missing user raises a plain Exception, not a ServiceException.
        return response.user ?: throw Exception("User not found")
    }
}
