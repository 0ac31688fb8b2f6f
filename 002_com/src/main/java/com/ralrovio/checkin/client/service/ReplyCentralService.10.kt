package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.RefreshPageReviews
import io.ktor.client.plugins.timeout
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Posts the store's review refresh; the wrapper retries once after a refresh-token sign-in on a 401.
    suspend fun refreshReviews(storeId: Int) {
        httpClient.post<Unit> {
            // Overrides the socket timeout for this request only; other calls through the shared
            // client keep their own timeout.
            timeout { socketTimeoutMillis = refreshReviewsSocketTimeout }
            url(serverConfig.baseCheckInUrl + "/social-media/refresh-reviews")
            // The JSON content type tells content negotiation how to serialize RefreshPageReviews.
            contentType(ContentType.Application.Json)
            setBody(RefreshPageReviews(storeId))
        }
    }
}
