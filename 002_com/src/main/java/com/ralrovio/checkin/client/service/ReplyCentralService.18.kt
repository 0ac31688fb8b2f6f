package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.ReviewAnalytic
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.GetReviewsAnalyticsRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.datetime.Instant

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posts the store and date range to the check-in server and reads back the analytics.
    // On a 401 the wrapper signs in again with the refresh token and repeats the request once.
    suspend fun getReviewAnalytics(
        storeId: Int,
        from: Instant,
        to: Instant
    ): ReviewAnalytic = httpClient.post {
        // Plain concatenation, so baseCheckInUrl must not end with a slash, or the path gets a
        // double slash.
        url(serverConfig.baseCheckInUrl + "/reviews/analytics")
        // Without the JSON content type, Ktor's content negotiation won't serialize the request
        // object passed to setBody.
        contentType(ContentType.Application.Json)
        setBody(GetReviewsAnalyticsRequest(storeId, from, to))
    }

}
