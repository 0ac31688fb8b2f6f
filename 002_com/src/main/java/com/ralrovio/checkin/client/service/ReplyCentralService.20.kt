package com.ralrovio.checkin.client.service

import com.adcentral.client.model.socialMedia.SocialMediaPage
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.SocialMediaPagesRequest
import com.ralrovio.checkin.server.model.replycentral.SocialMediaPagesResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posts the page query as JSON; the wrapper retries once after a refresh-token sign-in on 401.
    suspend fun getSocialMediaPages(accountId: String, search: String?, limit: Int, offset: Int): List<SocialMediaPage> =
        httpClient.post<SocialMediaPagesResponse> {
            // baseCheckInUrl is joined with a literal slash, so a trailing slash on it would
            // double it.
            url("${serverConfig.baseCheckInUrl}/social-media/pages")
            // Content negotiation picks its converter from this type; without it the request
            // object has no JSON serializer and cannot be sent.
            contentType(ContentType.Application.Json)
            // search may be null; limit and offset pass unchecked.
            setBody(
                SocialMediaPagesRequest(
                    accountId,
                    search,
                    limit,
                    offset,
                )
            )
        }.pages
}
