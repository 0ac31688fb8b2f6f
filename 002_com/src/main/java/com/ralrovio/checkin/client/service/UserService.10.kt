package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserFeedbackRequest
import com.ralrovio.checkin.server.model.user.UserFeedbackResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    companion object {
        private val logger = Logger().prefix<UserService>()
    }

    // Posts the feedback to the server and, on a 401 response, signs in again with
    // the refresh token and retries the request once.
    suspend fun createUserFeedback(storeId: Int, content: String): UserFeedbackResponse {
        // Only ServiceException.Http is handled. Other exceptions pass straight through.
        try {
            val response: UserFeedbackResponse = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/feedback")
                contentType(ContentType.Application.Json)
                setBody(UserFeedbackRequest(storeId, content))
            }.body()
            return response
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh. Every other HTTP status propagates unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val refreshSignInResponse = httpClient.authManager.signInWithRefreshToken()
            if (refreshSignInResponse is SignInResponse.Success) {
                // This retry runs inside the catch block, so a second 401 or any other failure
                // here reaches the caller rather than triggering another refresh.
                val response: UserFeedbackResponse = httpClient.httpClient.post {
                    url(serverConfig.baseCheckInUrl + "/users/feedback")
                    contentType(ContentType.Application.Json)
                    setBody(UserFeedbackRequest(storeId, content))
                }.body()
                return response
            } else {
                // A failed refresh rethrows the original 401, so callers see the request's error,
                // not the sign-in result.
                throw e
            }
        }
    }
}
