package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.VerifyCprStoreReviewRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.timeout
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Both the first attempt and the retry use these SERVICE_VERIFY_REQUEST limits, so they time
     * out alike.
     */
    private fun configureTimeout(config: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        config.apply {
            connectTimeoutMillis = Timeout.SERVICE_VERIFY_REQUEST.connectTimeoutMillis
            requestTimeoutMillis = Timeout.SERVICE_VERIFY_REQUEST.requestTimeoutMillis
            socketTimeoutMillis = Timeout.SERVICE_VERIFY_REQUEST.socketTimeoutMillis
        }
    }

    suspend fun verifyCprStorePage(storeId: Int) {
        try {
            val response = httpClient.httpClient.post {
                timeout { configureTimeout(this) }
                url(serverConfig.baseCheckInUrl + "/reviews/stores/verify")
                contentType(ContentType.Application.Json)
                setBody(VerifyCprStoreReviewRequest(storeId))
            }
            response.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 leads to a retry; every other HTTP error is logged and rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            // Refresh the session once and repeat the request
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            // A failed refresh rethrows the original 401 exception, not the sign-in result.
            if (signInResponse !is SignInResponse.Success) {
                throw e
            }

            // The retry sits outside the try, so any failure here, including a second 401, goes
            // straight to the caller with no further refresh.
            val response = httpClient.httpClient.post {
                timeout { configureTimeout(this) }
                url(serverConfig.baseCheckInUrl + "/reviews/stores/verify")
                contentType(ContentType.Application.Json)
                setBody(VerifyCprStoreReviewRequest(storeId))
            }
            response.body<Unit>()
        }
    }

}
