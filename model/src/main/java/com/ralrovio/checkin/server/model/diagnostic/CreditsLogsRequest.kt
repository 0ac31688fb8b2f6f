/*
 * Serializable query that picks one resource by id and type and pages through its credit logs with
 * limit and offset.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.organization.DiagnosticCreditResourceType
import kotlinx.serialization.Serializable

/**
 * When limit or offset is omitted it becomes 10 or 0, which asks for the first ten entries.
 */
@Serializable
data class CreditsLogsRequest(
    val resourceId: Int,
    val resourceType: DiagnosticCreditResourceType,
    val limit: Int = 10,
    val offset: Int = 0
)
