/*
 * Serializable wrapper that carries a list of CreditsLog entries as one response object.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class CreditsLogsResponse(
    val logs: List<CreditsLog>
)
