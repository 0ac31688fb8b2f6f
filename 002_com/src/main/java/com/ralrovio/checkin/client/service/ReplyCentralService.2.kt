package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.GetReviewsStoreManagerRequest
import com.adcentral.client.model.review.ReviewFiltersManager
import com.adcentral.client.model.review.ReviewStoreReview
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.preparePost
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
     * Requests store reviews, retrying once with refreshed auth if a 401 is received.
     */
    suspend fun getAnyStoreReviews(params: ReviewFiltersManager): List<ReviewStoreReview> =
        try {
            httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/stores/reviews")
                contentType(ContentType.Application.Json)
                setBody(GetReviewsStoreManagerRequest(params))
            }.execute().call.body<List<ReviewStoreReview>>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged here, including a 401 that then succeeds on retry.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only a successful refresh leads to a second attempt. Any other sign-in result
                // rethrows the original 401. The retry runs inside the catch block, so its failure
                // reaches the caller without another refresh.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success ->
                        httpClient.httpClient.preparePost {
                            // The retry repeats the first request's URL and body, so the two must
                            // be kept in sync.
                            url("${serverConfig.baseCheckInUrl}/stores/reviews")
                            contentType(ContentType.Application.Json)
                            setBody(GetReviewsStoreManagerRequest(params))
                        }.execute().call.body<List<ReviewStoreReview>>()
                    else -> throw e
                }
            } else {
                // HTTP errors other than 401 are rethrown unchanged, and exceptions that are not
                // ServiceException.Http are never caught here.
                throw e
            }
        }

}
