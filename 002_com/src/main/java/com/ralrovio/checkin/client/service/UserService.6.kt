package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserUpdateResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// updateLastSeen posts the user's last-seen update, and on a 401 signs in again
// with the refresh token and retries.
class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun updateLastSeen(user: User): User {
        val response: UserUpdateResponse = try {
            postLastSeen(user).body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh; every other HTTP status is rethrown unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse: SignInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse !is SignInResponse.Success) {
                    // A failed refresh rethrows the original 401, so callers see the HTTP failure
                    // rather than the sign-in result.
                    throw e
                }
                // This retry sits outside the try, so a second failure propagates to the caller
                // and each call refreshes the token at most once.
                postLastSeen(user).body()
            } else {
                throw e
            }
        }
        return response.user
    }

    private suspend fun postLastSeen(user: User): HttpResponse {
        // The path is appended directly, so baseCheckInUrl should not end with a slash.
        return httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/users/updateLastSeen") {
            contentType(ContentType.Application.Json)
            setBody(user)
        }
    }

    companion object {
        private val logger = Logger.create<UserService>()
    }
}
