package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewReviewStatus
import com.adcentral.client.model.review.ReviewStoreReview
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.UpdateStoreReviewRequest
import com.ralrovio.logger.d
import com.ralrovio.logger.w

import io.ktor.client.call.body
import io.ktor.client.request.put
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
     * Sends the review update to the server, retries once after a 401 by signing in
     * with the refresh token, and returns the stored review.
     */
    suspend fun updateReviewStore(
        storeId: Int,
        reviewId: String,
        status: ReviewReviewStatus,
        message: String?,
        userId: String?,
        answeredBy: ReviewAnsweredBy
    ): ReviewStoreReview {
        val review = try {
            sendUpdateRequest(
                storeId,
                reviewId,
                status,
                message,
                userId,
                answeredBy
            )
        } catch (e: ServiceException.Http) {
            // Logs every HTTP failure, including ones retried successfully afterwards.
            HttpWrapper.logger.w(e)
            // Only 401 leads to a refresh. Every other status code is rethrown unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val loginResult = httpClient.authManager.signInWithRefreshToken()
                if (loginResult is SignInResponse.Success) {
                    // This retry happens only once. A failure here, including another 401, is not
                    // caught again and reaches the caller.
                    sendUpdateRequest(
                        storeId,
                        reviewId,
                        status,
                        message,
                        userId,
                        answeredBy
                    )
                } else {
                    // Rethrows the original 401, not the sign-in result, so callers always see the
                    // HTTP error when the refresh fails.
                    throw e
                }
            } else {
                throw e
            }
        }
        return review
    }
    
    private suspend fun sendUpdateRequest(
        storeId: Int,
        reviewId: String,
        status: ReviewReviewStatus,
        message: String?,
        userId: String?,
        answeredBy: ReviewAnsweredBy
    ): ReviewStoreReview {
        return httpClient.httpClient.put {
            url("${serverConfig.baseCheckInUrl}/reviews/update")
            contentType(ContentType.Application.Json)
            // The request is built with positional arguments, so reordering either parameter list
            // silently swaps fields of the same type, such as message and userId.
            setBody(
                UpdateStoreReviewRequest(
                    storeId,
                    reviewId,
                    status,
                    message,
                    userId,
                    answeredBy
                )
            )
        }.body<ReviewStoreReview>()
    }
}
