package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.Lead
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.GetLeadResponse

import io.ktor.client.request.url

class LeadService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    suspend fun getLead(id: Int): Lead {
        // On a 401 the wrapper refreshes the sign-in and repeats the request once.
        val res = httpClient.get<GetLeadResponse> {
            // The id goes into the path unchanged, so zero or negative ids are requested as given.
            url("${serverConfig.baseCheckInUrl}/leads/get/$id")
        }
        // Only the lead is returned; other response fields are dropped.
        return res.lead
    }

}
