/*
 * Serializable request holding an organization id, a search string, and the integer fields first
 * and offset.
 */
package com.ralrovio.checkin.server.model.leads

import kotlinx.serialization.Serializable

@Serializable
data class GetLeadStoresRequest(val organizationId: Int, val search: String, val first: Int, val offset: Int)
