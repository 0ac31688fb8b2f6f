package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.logger.Logger
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    companion object {
        private val logger = Logger<UserService>()
    }

    // Asks the server to send the welcome email in the given language; on a 401 the
    // wrapper signs in again with the refresh token and repeats the request once.
    suspend fun triggerEmailWelcome(language: String) {
        // Typed as Unit, so the caller gets no response body back.
        httpClient.get<Unit> {
            // The language becomes the last path segment; "de" gives
            // {baseCheckInUrl}/users/email/welcome/de.
            url("${serverConfig.baseCheckInUrl}/users/email/welcome/$language")
            contentType(ContentType.Application.Json)
        }
    }
}
