package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.ReviewStoreConfigNotifications
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.ReviewStoreConfigNotificationsRequest
import com.ralrovio.checkin.server.model.review.ReviewStoreConfigNotificationsResponse
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Only ServiceException.Http is handled; any other exception from the request or body decoding
     * reaches the caller unchanged.
     */
    suspend fun getReviewStoreConfigNotifications(storeId: Int): ReviewStoreConfigNotifications {
        return try {
            val httpResponse: HttpResponse =
                httpClient.httpClient.post {
                    // The retry below builds the same URL and body, so both requests must be
                    // changed together.
                    url("${serverConfig.baseCheckInUrl}/reviews/store-notifications-config")
                    contentType(ContentType.Application.Json)
                    val request = ReviewStoreConfigNotificationsRequest(storeId)
                    setBody(request)
                }
            val response: ReviewStoreConfigNotificationsResponse = httpResponse.body()
            response.reviewStoreConfig
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // A failure of this repeated request is not caught here, so it reaches the
                    // caller with no second refresh attempt.
                    val httpResponse: HttpResponse =
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/reviews/store-notifications-config")
                            contentType(ContentType.Application.Json)
                            val request = ReviewStoreConfigNotificationsRequest(storeId)
                            setBody(request)
                        }
                    val response: ReviewStoreConfigNotificationsResponse = httpResponse.body()
                    response.reviewStoreConfig
                } else {
                    // When the refresh does not succeed, the original 401 exception is rethrown,
                    // not the sign-in result.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

}
