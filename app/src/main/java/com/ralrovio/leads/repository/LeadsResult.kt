package com.ralrovio.leads.repository

import com.adcentral.client.model.checkin.Lead
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class LeadsResult {
    /** One page of leads; fewer than the page size means there are no more. */
    data class Success(val leads: List<Lead>) : LeadsResult()

    data class Error(val data: ResponseErrorData? = null) : LeadsResult()
}

sealed class LeadResult {
    data class Success(val lead: Lead) : LeadResult()

    data class Error(val data: ResponseErrorData? = null) : LeadResult()
}
