/*
 * Kotlinx-serializable payload that only carries store, organization and diagnostic identifiers,
 * with no logic.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class UseDiagnosticCreditsRequest(
    val storeId: Int,
    val organizationId: Int,
    val diagnosticId: String
)
