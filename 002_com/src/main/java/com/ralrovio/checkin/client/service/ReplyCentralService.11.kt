package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.AcTrainingAiRequest
import com.ralrovio.checkin.server.model.review.AcTrainingAiResponse
import io.ktor.client.plugins.timeout
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // The wrapper logs failures and, on HTTP 401, signs in with the refresh token and retries once
    suspend fun trainStoreReviews(trainingRequest: AcTrainingAiRequest): AcTrainingAiResponse =
        httpClient.post<AcTrainingAiResponse> {
            // Timeout limits come from the shared configureTimeout reference, so every call using
            // it changes together.
            timeout(::configureTimeout)
            url("${serverConfig.baseCheckInUrl}/reviews/ai/training")
            // The JSON content type tells content negotiation how to serialize the request object
            // passed to setBody.
            contentType(ContentType.Application.Json)
            setBody(trainingRequest)
        }
}
