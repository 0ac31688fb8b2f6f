/*
 * Builds a printable diagnostic report from a list of device batches. For each batch it fetches
 * that batch's test results from the repository and writes a QR image for the batch id into the
 * temp folder. It then turns the per-device summaries into one report row, taking the company name
 * from the passed state. A batch whose lookup fails emits an error output and gets no row, and all
 * collected rows go to createDiagnosticReport in a single call.
 */
package com.ralrovio.checkin.diagnostic.table

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.formatLong
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.presentation.device.DiagnosticReportPresentation
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.qrCodes.QrCodes

internal suspend fun DiagnosticTableComponentImpl.printDiagnosticInfo(deviceBatches: List<DeviceBatch>, stateBase: DiagnosticComponent.State) {
  val rows = mutableListOf<DiagnosticReportPresentation>()
  // Batches are fetched one after another in list order, so the rows keep the order of
  // deviceBatches.
  deviceBatches.forEach { deviceBatch ->
    when (val response = diagnosticRepository.findBatchTestsById(deviceBatch.id)) {
      is DeviceBatchTestsResult.Success -> {
        val deviceTests = response.deviceBatchTests
        val testingSummary = deviceTests.getSummaryDeviceTesting()
        val issuesSummary = deviceTests.getSummaryDeviceIssues()
        // The QR image is written to the temp folder and referenced by path in the report row
        QrCodes.createReportQR("${Resources.temp}/report-qr-${deviceBatch.id}.png", deviceBatch.id, 70, 70)
        // The manual and automatic counts are found by comparing each summary group's label with
        // the localized string, so they only match when the summaries use the same localized
        // labels; if no group matches, the count is 0.
        rows.add(
          DiagnosticReportPresentation(
            id = deviceBatch.id,
            date = deviceBatch.created.formatLong().replace(",", ", "),
            company = stateBase.store.name,
            vendorName = deviceBatch.vendorName,
            poNumber = deviceBatch.poNumber,
            tracking = deviceBatch.trackingNumber,
            qrCode = "${Resources.temp}/report-qr-${deviceBatch.id}.png",
            devices = deviceTests.getSummaryDeviceModel(),
            grades = deviceTests.getSummaryDeviceGrading(),
            totalDevices = deviceTests.size,
            totalManualTested = testingSummary.firstOrNull { item -> item.groupValue == MR.strings.diagnostic_testing_manual.localized() }?.amount ?: 0,
            totalAutomaticTested = testingSummary.firstOrNull { item -> item.groupValue == MR.strings.diagnostic_testing_automatic.localized() }?.amount ?: 0,
            totalWithIssues = issuesSummary.firstOrNull { item -> item.groupValue != MR.strings.diagnostic_testing_no_issues.localized() }?.amount ?: 0,
            totalWithoutIssues = issuesSummary.firstOrNull { item -> item.groupValue != MR.strings.diagnostic_testing_issues.localized() }?.amount ?: 0
          )
        )
      }

      is DeviceBatchTestsResult.Error -> {
        // A failed batch does not stop the loop; when the error carries no message, an empty
        // string is sent as the detail.
        output(DiagnosticTableComponent.Output.Error(MR.strings.unexpected_error.localized(), response.data?.message ?: ""))
      }
    }
  }
  // Runs once after all lookups, even when the list was empty or every batch failed, in which case
  // it gets an empty list.
  createDiagnosticReport(rows)
}
