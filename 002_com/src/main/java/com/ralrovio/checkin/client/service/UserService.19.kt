package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.CprBlockedSignIn
import com.ralrovio.logger.Logger
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class UserService
/**
 * Internal constructor, so only code in this module can create the service.
 */
internal constructor(
    private val serverConfig: ServerConfig,
    private val httpClient: HttpWrapper
) {
    companion object {
        private val logger = Logger()
    }

        // Posts a CPR sign-blocked request; the wrapper retries once after a
        // refresh-token sign-in when the server answers 401.
        suspend fun cprUserBlocked(
            userName: String,
            email: String,
        ) = httpClient.post<Unit> {
            // Plain string join: baseCheckInUrl should not end with a slash.
            url("${serverConfig.baseCheckInUrl}/users/cpr/sign-blocked")
            // The JSON content type tells Ktor's serialization which converter encodes the request
            // body.
            contentType(ContentType.Application.Json)
            setBody(CprBlockedSignIn(userName, email))
        }

}
