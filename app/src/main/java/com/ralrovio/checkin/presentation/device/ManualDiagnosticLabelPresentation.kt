/*
 * Holds a manual diagnostic label's values as immutable fields; every field has a default, so the
 * constructor needs no arguments.
 */
package com.ralrovio.checkin.presentation.device

data class ManualDiagnosticLabelPresentation(
    val id: String = "",
    val date: String = "",
    val vendorName: String = "",
    val poNumber: String = "",
    val qrCode: String = "",
    val manualCheckInInfo: ManualCheckInPresentation = ManualCheckInPresentation(),
    val notes: String = "",
    val barCode: String = ""
)
