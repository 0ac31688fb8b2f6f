/*
 * Wraps the list of leads returned for a leads query.
 */
package com.ralrovio.checkin.server.model.leads

import com.adcentral.client.model.checkin.Lead
import kotlinx.serialization.Serializable

@Serializable
data class GetLeadsResponse(val leads: List<Lead>)
