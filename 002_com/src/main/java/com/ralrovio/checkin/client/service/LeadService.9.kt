package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Store
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.GetLeadStoresRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsStoresResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class LeadService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    /**
     * first and offset are sent unchanged; no range check happens here.
     */
    suspend fun getLeadStores(
        organizationId: Int,
        search: String,
        first: Int,
        offset: Int,
    ): List<Store> {
        val endpoint = "/leads/get/leadStores"
        // The wrapper retries once after a refresh-token sign-in when the server answers 401
        val response = httpClient.post<GetLeadsStoresResponse> {
            // The endpoint already starts with "/", so baseCheckInUrl must not end with one, or
            // the URL gets a double slash.
            url(serverConfig.baseCheckInUrl + endpoint)
            // Declares the body as JSON so content negotiation serializes GetLeadStoresRequest as
            // JSON.
            contentType(ContentType.Application.Json)
            setBody(
                GetLeadStoresRequest(
                    organizationId = organizationId,
                    search = search,
                    first = first,
                    offset = offset
                )
            )
        }
        return response.stores
    }
}
