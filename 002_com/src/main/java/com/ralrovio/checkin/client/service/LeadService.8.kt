package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.LeadStoreNotificationRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class LeadService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // The wrapper retries the request once after a refresh-token sign-in when the server answers 401.
    suspend fun notifyLeadStore(
        leadId: Int,
        storeId: Int,
    ) {
        httpClient.post<HttpStatusCode> {
            // Plain string concatenation, so baseCheckInUrl should not end with a slash or the
            // path gets a double slash.
            url(serverConfig.baseCheckInUrl + "/leads/notification/store")
            // Ktor serializes the request object in setBody according to this JSON content type.
            contentType(ContentType.Application.Json)
            setBody(LeadStoreNotificationRequest(storeId, leadId))
        }
    }
}
