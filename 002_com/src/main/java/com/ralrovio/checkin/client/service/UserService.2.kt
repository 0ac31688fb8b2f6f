package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import com.ralrovio.checkin.server.model.user.UserSignUpResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// The sign-up call of the user service. It posts the request, and when the server
// answers 401 it signs in again with the refresh token and retries.
class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    private suspend fun postSignUp(req: UserSignUpRequest): HttpResponse =
        httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/users/signUp") {
            // The JSON content type lets the client's content negotiation serialize req in
            // setBody.
            contentType(ContentType.Application.Json)
            setBody(req)
        }

    suspend fun signUp(req: UserSignUpRequest): UserSignUpResponse {
        try {
            return postSignUp(req).body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Only one retry: the second post is outside the try, so its failure reaches the
                // caller, and any sign-in result other than Success rethrows the original 401.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> return postSignUp(req).body()
                    else -> throw e
                }
            } else {
                // Non-401 statuses reach the caller unchanged, after the warning is logged.
                throw e
            }
        }
    }

    companion object {
        private val logger = Logger.forClass<UserService>()
    }
}
