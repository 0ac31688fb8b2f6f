/*
 * Fetches GSM data for a full-length IMEI, copies brand and model into the manual test details
 * when that screen is shown, then forwards the blacklist, greylist and history results to
 * getGSMImeiStatus.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.checkin.model.diagnostic.DiagnosticTab
import com.ralrovio.checkin.presentation.device.DeviceTest

internal suspend fun TestingBatchComponentImpl.runGetGsmData(imei: String) {
    // Shorter input, for example 14 digits, returns before any repository call.
    if (imei.length < 15) {
        return
    }
    val imeiData = diagnosticRepository.findDeviceGsmData(imei)

    if (!data.imeiVerified && data.diagnosticTab == DiagnosticTab.TESTING_MODE) {
        // Credits are charged once, on the first unverified lookup in testing mode, and only when
        // GSM validation is off.
        if (!data.useGsmValidation) {
            useDiagnosticCredits()
        }
        data = data.copy(
            imeiVerified = true,
            isFetchImeiDataLoading = true
        )
    }

    // Update brand and model in manual test details
    if (data.isManualTestScreen) {
        data = data.copy(
            deviceManualTestDetail = data.deviceManualTestDetail.copy(
                deviceManufacturer = imeiData.manufacturer,
                deviceModel = imeiData.modelName
            )
        )
    }

    getGSMImeiStatus(
        blackListStatus = imeiData.blacklistStatus,
        greyListStatus = imeiData.greylistStatus,
        imeiHistory = imeiData.imeiHistory
    )
}
