package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserVerifyPhoneRequest
import com.ralrovio.checkin.server.model.user.UserVerifyResponse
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

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    companion object {
        private val logger = Logger(UserService::class)
    }

    // Posts the code to the server and retries once after a refresh-token sign-in
    // when the server answers 401.
    suspend fun phoneVerification(code: String): UserVerifyResponse {
        // A local function so the retry builds a fresh builder and statement instead of reusing
        // the first attempt's.
        fun prepareHttpStatement() = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("${serverConfig.baseCheckInUrl}/users/phone/verify")
                contentType(ContentType.Application.Json)
                setBody(UserVerifyPhoneRequest(code = code))
                method = HttpMethod.Post
            },
            client = httpClient.httpClient,
        )

        // Only ServiceException.Http is handled; any other exception propagates unchanged.
        try {
            return prepareHttpStatement().execute().body<UserVerifyResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.warn(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.debug("Received 401, trying to sign in with refresh token")
                val authManager = httpClient.authManager
                val signInResponse = authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // Only one retry: a failure here is outside this handler, so a second 401
                    // propagates without another sign-in.
                    return prepareHttpStatement().execute().body<UserVerifyResponse>()
                } else {
                    // If the refresh sign-in fails, the caller gets the original 401 exception,
                    // not the sign-in result.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
