package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.VerifyInviteResponse
import com.ralrovio.logger.Logger
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class UserService(private val httpClient: HttpWrapper,
                  private val serverConfig: ServerConfig) {

    companion object {
        private val logger = Logger(this::class.java.simpleName)
    }

    enum class AuthProvider {
        GOOGLE,
        MICROSOFT,
    }

    // On a 401 the wrapper signs in again with the refresh token and retries the request once.
    suspend fun verifyInvite(language: String): VerifyInviteResponse {
        return httpClient.get {
            // The language value becomes the last path segment after verify-invitation, so each
            // language is requested from its own URL under baseCheckInUrl.
            url("${serverConfig.baseCheckInUrl}/users/verify-invitation/$language")
            contentType(ContentType.Application.Json)
        }
    }

}
