/*
 * Holds one device's diagnostic label values: identifiers, codes, basic and battery info, issues
 * and notes.
 */
package com.ralrovio.checkin.presentation.device

import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation

/**
 * Only totalTests has no default, so each construction must pass it; other fields start empty.
 */
data class DiagnosticLabelPresentation(
    val id: String = "",
    val testId: String = "",
    val date: String = "",
    val vendorName: String = "",
    val poNumber: String = "",
    val qrCode: String = "",
    val basicInfo: BasicInfoPresentation = BasicInfoPresentation(),
    val batteryInfo: BatteryInfoPresentation = BatteryInfoPresentation(),
    val issues: List<String> = emptyList(),
    val notes: String = "",
    val barCode: String = "",
    val totalTests: Int
)
