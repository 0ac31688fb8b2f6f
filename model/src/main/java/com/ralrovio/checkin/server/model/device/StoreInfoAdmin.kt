/*
 * Groups credit, check-in and diagnostic lists into one kotlinx-serializable object.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class StoreInfoAdmin(
    val credits: List<CreditsInfo>,
    val checkIns: List<CheckInsInfo>,
    val diagnostics: List<DiagnosticInfo>
)
