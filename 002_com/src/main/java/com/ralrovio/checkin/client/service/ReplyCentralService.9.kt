package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.RefreshAccountPages
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Asks the server to refresh the social media pages of a store. On a 401 the
    // wrapper signs in again with the refresh token and retries once.
    suspend fun refreshPages(storeId: Int) {
        // Typed as Unit, so no response body is read; the call matters only for its effect on the
        // server.
        httpClient.post<Unit> {
            url("${serverConfig.baseCheckInUrl}/social-media/refresh-pages")
            // The JSON content type lets content negotiation serialize RefreshAccountPages as
            // JSON.
            contentType(ContentType.Application.Json)
            setBody(RefreshAccountPages(storeId))
        }
    }
}
