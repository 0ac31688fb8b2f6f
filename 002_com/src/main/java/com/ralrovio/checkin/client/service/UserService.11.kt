package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserByCodeAndPhoneRequest
import com.ralrovio.checkin.server.model.user.UserGetResponse
import com.ralrovio.logger.Logger
import com.ralrovio.logger.LoggerPlatformWriter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class UserService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    companion object {
        private val logger: Logger = Logger.create(
                tag = UserService::class.java.simpleName,
                writer = LoggerPlatformWriter(),
        )
    }

    // Finds the user matching a verification code and phone number; HttpWrapper handles the 401 refresh and retry.
    suspend fun userByCodeAndPhone(
        verificationCode: String,
        countryCode: String,
        phoneNumber: String
    ): UserGetResponse {
        return httpClient.post<UserGetResponse> {
            // The path is appended after a slash, so baseCheckInUrl must not end with one, or the
            // URL gets a double slash.
            url("${serverConfig.baseCheckInUrl}/users/phone/find/code")
            // The JSON content type makes content negotiation serialize the request object as
            // JSON; without it the body has no matching serializer.
            contentType(ContentType.Application.Json)
            // Values are sent unchanged, with the country code kept apart from the phone number.
            setBody(
                    UserByCodeAndPhoneRequest(
                            verificationCode = verificationCode,
                            countryCode = countryCode,
                            phoneNumber = phoneNumber,
                    )
            )
        }
    }

}
