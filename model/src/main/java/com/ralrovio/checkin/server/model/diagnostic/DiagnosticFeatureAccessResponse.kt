/*
 * Serializable wrapper holding one DiagnosticFeatureAccess under the diagnosticAccess key.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticFeatureAccessResponse(
    val diagnosticAccess: DiagnosticFeatureAccess
)
