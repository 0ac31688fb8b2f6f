/*
 * Serializable payload carrying a store id and an organization id together.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticCreditsRequest(
    val storeId: Int, val organizationId: Int
)
