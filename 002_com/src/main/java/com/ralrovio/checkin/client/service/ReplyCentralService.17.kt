package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.StoreAvailableRecipientResponse
import com.ralrovio.checkin.server.model.review.StoreRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // On a 401 the request is sent once more after signing in with the refresh token.
    suspend fun getAvailableRecipientClients(storeId: Int): StoreAvailableRecipientResponse =
        try {
            // Only ServiceException.Http is caught; other exceptions reach the caller directly.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/reviews/available-contacts")
                contentType(ContentType.Application.Json)
                setBody(StoreRequest(storeId))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // A failure of this second request is not caught here, so another 401
                        // reaches the caller and no third attempt is made.
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/reviews/available-contacts")
                            contentType(ContentType.Application.Json)
                            setBody(StoreRequest(storeId))
                        }.body()
                    }

                    else -> {
                        // Any non-success sign-in result rethrows the original 401, not a sign-in
                        // error.
                        throw e
                    }
                }
            } else {
                // Non-401 errors propagate unchanged after logging.
                throw e
            }
        }
}
