package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.FindNearestStoresRequest
import com.ralrovio.checkin.server.model.leads.FindNearestStoresResponse
import com.ralrovio.checkin.server.model.leads.NearestStore
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class LeadService constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Sends the zip code and country unchanged, with no checks here, and returns the response's
     * store list as-is, so an empty list reaches callers rather than an error.
     */
    suspend fun findNearStore(zipCode: String, country: String): List<NearestStore> {
        // On a 401 the wrapper signs in again with the refresh token and repeats the request once.
        val response: FindNearestStoresResponse = httpClient.post<FindNearestStoresResponse> {
            url("${serverConfig.baseCheckInUrl}/leads/findNearestStores")
            // The JSON content type is what lets the request object below be serialized into the
            // body.
            contentType(ContentType.Application.Json)
            setBody(FindNearestStoresRequest(zipCode, country))
        }
        val res = response
        return res.stores
    }

}
