package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneRequest
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class UserService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    /**
     * When user changes the phone number. Need to verify the new phone number.
     * System will send a verification code to the new phone number.
     */
    suspend fun triggerPhoneVerification(countryCode: String, phoneNumber: String): UserTriggerPasswordPhoneResponse {
        // The wrapper retries once after a refresh-token sign-in when the server answers 401.
        return httpClient.post {
            // The path is appended to baseCheckInUrl as is, so the base must not end with a slash
            // or the request gets a double slash.
            url(serverConfig.baseCheckInUrl + "/users/phone-update/verify")
            // JSON content type is needed for the request object to be serialized as JSON.
            contentType(ContentType.Application.Json)
            setBody(UserTriggerPasswordPhoneRequest(countryCode, phoneNumber))
        }
    }
}
