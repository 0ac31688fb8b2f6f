package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.GetUserAnsweredReviewsRequest
import com.ralrovio.checkin.server.model.replycentral.GetUserAnsweredReviewsResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Retrieves reviews that a user has answered for a specific store.
     * On a 401 the wrapper signs in with the refresh token and sends the request once more.
     */
    suspend fun getUserAnsweredReviews(storeId: Int): GetUserAnsweredReviewsResponse {
        return httpClient.post {
            url("${serverConfig.baseCheckInUrl}/reviews/users")
            // Setting JSON here lets Ktor's content negotiation serialize the request object
            // passed to setBody below.
            contentType(ContentType.Application.Json)
            // The store id travels in the JSON body rather than the URL, so the path is the same
            // for every store.
            setBody(GetUserAnsweredReviewsRequest(storeId = storeId))
        }
    }
}
