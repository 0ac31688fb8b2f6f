package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.SendInviteRequest
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class UserService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    companion object {
        private val logger = Logger(this::class)
    }

    // Sends a store invite; on a 401 it signs in with the refresh token and retries once.
    suspend fun sendInviteToStore(storeId: Int, email: String, permissions: List<CheckinFeatureTypes>, language: String) {
        try {
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/send/invite/" + language)
                contentType(ContentType.Application.Json)
                setBody(SendInviteRequest(email, storeId, permissions))
            }.body<Unit>()

        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // Only a 401 is recoverable; every other HTTP status is rethrown unchanged.
            if (HttpStatusCode.Unauthorized.value != e.statusCode) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            // The original 401 is rethrown unless the refresh sign-in returns success, so the
            // caller sees the server's error rather than the sign-in result.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                throw e
            }

            // This retry is outside the try, so any failure here goes straight to the caller and
            // no second refresh or retry happens.
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/users/send/invite/" + language)
                contentType(ContentType.Application.Json)
                setBody(SendInviteRequest(email, storeId, permissions))
            }.body<Unit>()
        }
    }

}
