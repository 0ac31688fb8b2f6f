package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserUpdateResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun update(user: User): User {
        // Function to send the request
        suspend fun send(): UserUpdateResponse {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/update")
                contentType(ContentType.Application.Json)
                // The retry sends this same user as the JSON body.
                setBody(user)
            }
            return response.body()
        }

        val response = try {
            send()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh-token sign-in and one retry. If the retried send
            // fails, that error is not caught and goes to the caller.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse =
                    httpClient.authManager.signInWithRefreshToken()
                // If sign-in does not succeed, the original 401 exception is rethrown, not the
                // sign-in result.
                if (signInResponse is SignInResponse.Success)
                    send()
                else throw e
            } else throw e
        }

        return response.user
    }

}
