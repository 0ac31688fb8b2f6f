package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserGetResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

/**
 * Looks up the current user. The user list is requested, a 401 is retried once after
 * signing in with the refresh token, and any failure yields null.
 */
class UserService (
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun getOrNull(): User? {
        return try {
            val response = try {
                fetchUsers()
            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)

                // Only a 401 triggers a refresh; any other status code goes straight to null.
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                    val response = httpClient.authManager.signInWithRefreshToken()
                    if (response is SignInResponse.Success) {
                        // Only one retry. If this second fetch fails too, its exception reaches
                        // the outer catch and the method returns null.
                        fetchUsers()
                    } else {
                        // The original 401 is rethrown rather than the sign-in result, so the
                        // outer catch logs the HTTP failure.
                        throw e
                    }
                } else {
                    throw e
                }
            }

            response.user
        } catch (e: Exception) {
            // Every failure, including refresh errors, ends here as null.
            logger.d(e)
            null
        }
    }

    private suspend fun fetchUsers(): UserGetResponse {
        return httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/users")
        }.body()
    }

    companion object {
        private val logger = Logger("UserService")
    }
}
