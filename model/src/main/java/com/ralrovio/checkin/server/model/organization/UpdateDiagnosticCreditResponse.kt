/*
 * Serializable reply giving the remaining diagnostic credits and whether the update took effect.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class UpdateDiagnosticCreditResponse(
    val creditsLeft: Int,
    val updated: Boolean
)
