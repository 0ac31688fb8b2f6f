/*
 * Serializable response wrapping one Lead; its lead field is nullable, so it may be null.
 */
package com.ralrovio.checkin.server.model.leads

import com.adcentral.client.model.checkin.Lead
import kotlinx.serialization.Serializable

@Serializable
data class GetLeadResponse(val lead: Lead?)
