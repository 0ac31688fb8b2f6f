package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserResetPasswordRequest
import com.ralrovio.checkin.server.model.user.UserResetPasswordResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Sends password resets to the check-in server, refreshing the session and retrying once when the
 * server answers 401.
 */
public class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Resets the user's password.
     *
     * @param email user's email.
     * @param password new password.
     * @param verificationCode verification code.
     * @param phoneNumber phone number.
     * @return UserResetPasswordResponse.
     */
    public suspend fun resetUserPassword(
        email: String,
        password: String,
        verificationCode: String,
        phoneNumber: String,
    ): UserResetPasswordResponse {
        // Only ServiceException.Http is handled; any other exception from building, sending or
        // decoding goes straight to the caller.
        try {
            // Build an Http POST request.
            val requestBuilder = HttpRequestBuilder().apply {
                url("${serverConfig.baseCheckInUrl}/users/update/password")
                contentType(ContentType.Application.Json)
                setBody(
                    UserResetPasswordRequest(
                        email,
                        password,
                        verificationCode,
                        phoneNumber
                    )
                )
                method = HttpMethod.Post
            }
            val httpStatement: HttpStatement = HttpStatement(requestBuilder, httpClient.httpClient)
            val response = httpStatement.execute()
            return response.body<UserResetPasswordResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh and retry; every other HTTP status is rethrown
            // unchanged.
            return if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse !is SignInResponse.Success) {
                    // The refresh failed, so the original exception is rethrown.
                    throw e
                }

                // The request is rebuilt from the same arguments, so the retry sends the same URL
                // and body as the first attempt.
                val requestBuilder = HttpRequestBuilder().apply {
                    url("${serverConfig.baseCheckInUrl}/users/update/password")
                    contentType(ContentType.Application.Json)
                    setBody(
                        UserResetPasswordRequest(
                            email,
                            password,
                            verificationCode,
                            phoneNumber
                        )
                    )
                    method = HttpMethod.Post
                }

                val httpStatement = HttpStatement(
                    requestBuilder,
                    httpClient.httpClient
                )

                // The retry is outside the try, so a second failure, including another 401,
                // reaches the caller. This limits each call to one refresh.
                val response = httpStatement.execute()
                response.body<UserResetPasswordResponse>()
            } else {
                throw e
            }
        }
    }

    companion object {
        private val logger: Logger = Logger("UserService")
    }
}
