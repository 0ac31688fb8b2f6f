package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserByCodeAndPhoneRequest
import com.ralrovio.checkin.server.model.user.VerifyPhoneByCodeResponse
import com.ralrovio.logger.Logger
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    companion object {
        private val logger = Logger(UserService::class.simpleName.orEmpty())
    }

    // Posts the verification code with the phone details and returns the parsed response;
    // on a 401 the wrapper signs in again with the refresh token and repeats the request.
    suspend fun verifyPhoneByCode(
        verificationCode: String,
        countryCode: String,
        phoneNumber: String
    ): VerifyPhoneByCodeResponse = httpClient.post {
        // The path starts with a slash, so baseCheckInUrl should not end with one.
        url(serverConfig.baseCheckInUrl + "/users/phone/verify/code")
        // The JSON content type lets setBody serialize the request object as JSON.
        contentType(ContentType.Application.Json)
        // All three arguments are Strings and passed by position, so swapping countryCode and
        // phoneNumber would still compile; keep their order matching the request constructor.
        setBody(
            UserByCodeAndPhoneRequest(
                verificationCode,
                countryCode,
                phoneNumber
            )
        )
    }
}
