package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.GetOrCreateReviewOrganizationsConfigRequest
import com.adcentral.client.model.review.GetOrCreateReviewOrganizationsConfigResponse
import com.adcentral.client.model.review.ReviewOrganizationConfig
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Posts the review organization config; the wrapper signs in again with the
    // refresh token and retries once when the server answers 401.
    suspend fun selectOrUpdateReviewConfigStore(
        config: ReviewOrganizationConfig
    ): ReviewOrganizationConfig {

        // The server's stored config from the response is returned, not the argument passed in.
        return httpClient.post<
                GetOrCreateReviewOrganizationsConfigResponse
                > {
            // Plain string concatenation, so baseCheckInUrl must not end with a slash or the path
            // gets a double slash.
            url(serverConfig.baseCheckInUrl + "/reviews/organizations/config")
            // The JSON content type tells Ktor to serialize the request object as JSON.
            contentType(ContentType.Application.Json)
            setBody(GetOrCreateReviewOrganizationsConfigRequest(config))
        }.organizationConfig
    }
}
