package com.ralrovio.checkin.diagnostic.testing

import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.android.AndroidDeviceSummary
import com.ralrovio.checkin.model.device.IosDeviceSummary
import com.ralrovio.checkin.presentation.device.DiagnosticLabelPresentation
import com.ralrovio.checkin.presentation.device.ManualCheckInPresentation
import com.ralrovio.checkin.presentation.device.ManualDiagnosticLabelPresentation
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.vendor.BatchResult
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.qrCodes.QrCodes
import kotlinx.coroutines.coroutineScope
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal class TestingBatchComponentImpl(
    componentContext: ComponentContext,
    dependencies: TestingBatchComponent.Dependencies,
) : TestingBatchComponent,
    ComponentContext by componentContext,
    TestingBatchComponent.Dependencies by dependencies {

    /**
     * Null counts as off, so a label is printed only when printing after diagnostics is explicitly
     * enabled. Label data is prepared before printing is requested.
     */
    private suspend fun checkPrintLabel(batchTest: DeviceBatchTest) {
        if (data.printAfterDiagnostic == true) {
            getInfoForLabel(batchTest)
            printLabel(batchTest.id.toString())
        }
    }

    private fun printLabel(batchTestId: String) {
        resumePauseLaunch { printLabelAction(batchTestId) }
    }

    /**
     * Builds the images and label data for one batch test. Returns true only after a label is
     * created. Returns false when the batch lookup fails or when no branch below matches the
     * result type.
     */
    private suspend fun getInfoForLabel(batchTest: DeviceBatchTest): Boolean {
        output(
            TestingBatchComponent.Output.Wait(
                MR.strings.preparing_label_print.localized(), MR.strings.label_preparing.localized()
            )
        )
        // The batch lookup supplies the vendor name and PO number printed on every label.
        val result = diagnosticRepository.getDeviceBatch(batchTest.batchId)
        if (result is BatchResult.Success) {
            val localDateTime =
                batchTest.created.toLocalDateTime(TimeZone.currentSystemDefault())
            val date = localDateTime.date
            // Hour and minute are not zero-padded, so 9 hours and 5 minutes renders as "9:5", not
            // "09:05".
            val dateText = "$date - ${localDateTime.hour}:${localDateTime.minute}"
            // Both branches read this one fixed QR path. Each call overwrites the file, so a label
            // must be built before the next call replaces the image.
            QrCodes.createLabelQR("${Resources.temp}/label-qr.png", batchTest.batchId)
            when (val response = batchTest.results) {
                is TestResponse.RunTestResponse -> {
                    (response.basicInfo.imei ?: response.basicInfo.serialNumber)?.let {
                        QrCodes.createBarcode("${Resources.temp}/barcode.png", it)
                    }
                    val labelInfo = DiagnosticLabelPresentation(
                        batchId = batchTest.batchId,
                        subBatchId = batchTest.id.toString(),
                        date = dateText,
                        vendorName = (result as BatchResult.Success).deviceBatch.vendorName,
                        poNumber = result.deviceBatch.poNumber,
                        qrCode = "${Resources.temp}/label-qr.png",
                        deviceInfo = deviceDataPresentation.basicInfoToPresentation(
                            response.basicInfo, response.capabilitiesInfo
                        ),
                        batteryInfo = deviceDataPresentation.batteryInfoToPresentation(
                            response.batteryStatusInfo, response.capabilitiesInfo
                        ),
                        barcodeImage = "${Resources.temp}/barcode.png",
                        deviceIssues = deviceDataRepository.getDeviceIssues(
                            IosDeviceSummary(
                                internalHardwareProblems = deviceDataRepository.getDeviceInternalHardwareProblems(
                                    internalTests = response.internalDiagnosticTestInfo,
                                    capabilitiesInfo = response.capabilitiesInfo
                                ),
                                manualTestsProblems = deviceDataRepository.getDeviceManualTestHardwareProblems(
                                    response.deviceManualTestsInfo, response.capabilitiesInfo
                                ),
                                externalHardwareProblems = deviceDataRepository.getDeviceExternalHardwareProblems(
                                    response.externalDiagnosticTestInfo, response.capabilitiesInfo
                                ),
                                batteryHardwareProblems = deviceDataRepository.getBatteryHardwareProblems(
                                    response.batteryStatusInfo, response.capabilitiesInfo
                                ),
                                accountLockHardwareProblems = deviceDataRepository.getAccountLocksProblems(
                                    response.accountLocksInfo
                                ),
                                imeiStatusProblems = deviceDataRepository.getImeiProblems(
                                    data.imeiStatus
                                )
                            )
                        ),
                        otherIssues = batchTest.comments,
                        totalTests = deviceDataRepository.getTotalTests(response.capabilitiesInfo)
                    )
                    createAutomaticLabel(labelInfo)
                    return true
                }

                is TestResponse.ManualTestResponse -> {
                    // Manual tests carry no device serial, so the barcode encodes the batch id,
                    // the same value as the QR code.
                    QrCodes.createBarcode(
                        "${Resources.temp}/barcode.png",
                        batchTest.batchId
                    )
                    val labelInfo = ManualDiagnosticLabelPresentation(
                        batchId = batchTest.batchId,
                        date = dateText,
                        vendorName = (result as BatchResult.Success).deviceBatch.vendorName,
                        poNumber = result.deviceBatch.poNumber,
                        qrCode = "${Resources.temp}/label-qr.png",
                        deviceInfo = ManualCheckInPresentation(
                            deviceModel = batchTest.deviceModel,
                            deviceImei = response.deviceImei,
                            deviceManufacturer = batchTest.deviceManufacturer,
                            deviceColor = response.deviceColor
                        ),
                        barcodeImage = "${Resources.temp}/barcode.png",
                        otherIssues = batchTest.comments
                    )
                    createManualLabel(labelInfo)
                    return true
                }

                is TestResponse.RunTestAndroidResponse -> {
                    (response.basicInfo.imei ?: response.basicInfo.serialNumber)?.let {
                        QrCodes.createBarcode("${Resources.temp}/barcode.png", it)
                    }
                    val labelInfo = DiagnosticLabelPresentation(
                        batchId = batchTest.batchId,
                        subBatchId = batchTest.id.toString(),
                        date = dateText,
                        vendorName = (result as BatchResult.Success).deviceBatch.vendorName,
                        poNumber = result.deviceBatch.poNumber,
                        qrCode = "${Resources.temp}/label-qr.png",
                        deviceInfo = androidDataPresentation.basicInfoToPresentation(
                            response.basicInfo, response.capabilitiesInfo as DeviceCapabilitiesInfo
                        ),
                        batteryInfo = androidDataPresentation.batteryInfoToPresentation(
                            response.batteryStatusInfo, response.capabilitiesInfo as DeviceCapabilitiesInfo
                        ),
                        barcodeImage = "${Resources.temp}/barcode.png",
                        deviceIssues = androidDataRepository.getDeviceIssues(
                            AndroidDeviceSummary(
                                internalHardwareProblems = androidDataRepository.getDeviceInternalHardwareProblems(
                                    internalTests = response.internalDiagnosticTestInfo,
                                    capabilitiesInfo = response.capabilitiesInfo
                                ),
                                manualTestsProblems = androidDataRepository.getDeviceManualTestHardwareProblems(
                                    response.deviceManualTestsInfo, response.capabilitiesInfo
                                ),
                                externalHardwareProblems = androidDataRepository.getDeviceExternalHardwareProblems(
                                    response.externalDiagnosticTestInfo, response.capabilitiesInfo
                                ),
                                batteryHardwareProblems = androidDataRepository.getBatteryHardwareProblems(
                                    response.batteryStatusInfo, response.capabilitiesInfo
                                ),
                                accountLockHardwareProblems = androidDataRepository.getAccountLocksProblems(
                                    response.accountLocksInfo
                                ),
                                imeiStatusProblems = androidDataRepository.getImeiProblems(
                                    data.imeiStatus
                                )
                            )
                        ),
                        otherIssues = batchTest.comments,
                        totalTests = androidDataRepository.getTotalTests(response.capabilitiesInfo)
                    )
                    createAutomaticLabel(labelInfo)
                    return true
                }
            }
        } else {
            // On a failed lookup no image is written and the Wait output is replaced by an error.
            output(
                TestingBatchComponent.Output.Error(
                    MR.strings.printing_failed.localized(), MR.strings.issue_printing.localized()
                )
            )
        }
        return false
    }

    /**
     * Decides whether another test may run. With no store there is nothing to charge, so the test
     * is allowed without a credit check.
     */
    private suspend fun allowTest(): Boolean = coroutineScope {
        if (data.store == null) {
            return@coroutineScope true
        }
        // The !! assertions throw NullPointerException if verifiedId() or organizationId is null.
        val diagnosticCredits = organizationRepository.findDiagnosticCredits(
            data.store?.verifiedId()!!, data.store?.organizationId!!
        )
        when (diagnosticCredits) {
            is DiagnosticCreditsResponse.Success -> {
                // The stored count is refreshed on every successful check. The no-credits flag is
                // set only at exactly zero.
                data = data.copy(
                    noDiagnosticCredits = diagnosticCredits.diagnosticCredits == 0,
                    storeCredits = diagnosticCredits.diagnosticCredits
                )
                // Any count of zero or less blocks the test. A negative count blocks it without
                // setting the no-credits flag.
                diagnosticCredits.diagnosticCredits > 0
            }

            is DiagnosticCreditsResponse.Error -> {
                // An unreachable credit service blocks the test and leaves data unchanged.
                false
            }
        }
    }
}
