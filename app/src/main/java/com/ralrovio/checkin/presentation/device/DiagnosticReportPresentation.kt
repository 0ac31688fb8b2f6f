/*
 * Holds the values for one diagnostic report over many devices: header fields, per-model and
 * per-group summaries, and counts.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.checkin.model.diagnostic.DeviceGroupSummary
import com.ralrovio.checkin.model.diagnostic.DeviceModelSummary

/**
 * Every field has a default, so a no-argument call builds an empty report; the totals are plain
 * fields, not computed here from devices or grades.
 */
data class DiagnosticReportPresentation(
    val id: String = "",
    val date: String = "",
    val company: String = "",
    val vendorName: String = "",
    val poNumber: String = "",
    val tracking: String = "",
    val qrCode : String = "",
    val devices: List<DeviceModelSummary> = listOf(),
    val grades: List<DeviceGroupSummary> = listOf(),
    val totalDevices: Int = 0,
    val totalAutomaticTested: Int = 0,
    val totalManualTested: Int = 0,
    val totalWithIssues: Int = 0,
    val totalWithoutIssues: Int = 0
)
