package com.ralrovio.checkin.checkIn.tickets.test

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.device.DeviceTest
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.BorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton

/**
 * The test screen: the phone read, its battery and the issues found so far, with the ticket's QR
 * code; Save stores the test on the check-in.
 */
@Composable
fun TicketsDeviceTestComposable(screenModel: TicketsDeviceTestScreenModel) {
    val state by screenModel.state.collectAsState()
    val deviceState by screenModel.deviceState.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(MR.strings.device_test_overview.localized(), style = MaterialTheme.typography.titleLarge)
        if (deviceState == TicketsDeviceTestScreenModel.DeviceState.DeviceDisconnectedWhenTesting) {
            Text(MR.strings.something_went_wrong_oops.localized(), color = MaterialTheme.colorScheme.error)
        }
        val test = state.deviceTest
        if (state.isLoading || test == null) {
            CircularProgressIndicator()
        } else {
            Text("${test.deviceBrand.orEmpty()} ${test.deviceModel.orEmpty()}")
            Text("${MR.strings.base_alert_imei.localized()}: ${test.deviceId.orEmpty()}")
            val battery = when (test) {
                is DeviceTest.IOS -> test.deviceBatteryStatusInfo.batteryHealth
                is DeviceTest.Android -> test.deviceBatteryStatusInfo.batteryHealth
                is DeviceTest.Manual -> null
            }
            Text("${MR.strings.battery_info.localized()}: ${battery?.let { "$it%" } ?: "-"}")
            val issues = when (test) {
                is DeviceTest.IOS -> screenModel.utilRepository.getDeviceIssues(
                    internalHardwareProblems = screenModel.utilRepository.getDeviceInternalHardwareProblems(
                        test.deviceInternalDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    externalHardwareProblems = screenModel.utilRepository.getDeviceExternalHardwareProblems(
                        test.deviceExternalDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    batteryProblems = screenModel.utilRepository.getBatteryHardwareProblems(
                        test.deviceBatteryStatusInfo, test.deviceCapabilitiesInfo
                    )
                )

                is DeviceTest.Android -> screenModel.utilRepository.getDeviceIssues(
                    internalHardwareProblems = screenModel.utilRepository.getDeviceInternalHardwareProblems(
                        test.deviceInternalDiagnosticsInfo, test.deviceCapabilitiesInfo
                    ),
                    batteryProblems = screenModel.utilRepository.getBatteryHardwareProblems(
                        test.deviceBatteryStatusInfo, test.deviceCapabilitiesInfo
                    )
                )

                is DeviceTest.Manual -> emptyList()
            }
            Text(MR.strings.issues_found.localized(), style = MaterialTheme.typography.titleMedium)
            issues.forEach { Text(it) }
        }
        state.qrCode?.let { Image(bitmap = it, contentDescription = null, modifier = Modifier.size(120.dp)) }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            BorderButton(text = MR.strings.back.localized(), onClick = { screenModel.onBack() })
            ThemeButton(
                onClick = { screenModel.onSaveTest() },
                text = MR.strings.save.localized(),
                enabled = test != null && !state.isSaving
            )
        }
    }
}
