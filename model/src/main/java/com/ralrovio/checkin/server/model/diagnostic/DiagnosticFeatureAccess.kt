/*
 * Serializable diagnostic access flags; a payload lacking showDiagnosticFaq decodes it as true.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticFeatureAccess(
    val showDiagnosticFaq: Boolean = true,
    val creditsOnHold: Boolean,
    val creditLogs: Int
)
