/*
 * Builds one device's check-in screen by passing slices of presentation data and callbacks down to
 * child composables, and it holds no state of its own. The outer column splits the height between
 * two sections. The upper section layers the device action controls with the basic info and
 * screenshot. The lower section is a row of five weighted diagnostic panels, and nested columns
 * split some of those panels vertically. The active flag goes to every child except the device
 * info panel, and the udid from the basic info goes to the actions and manual test panels.
 */
package com.ralrovio.checkin.device.uiComposables.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

import com.ralrovio.checkin.device.uiComposables.uiComponents.AccountLocksComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.BatteryStatusComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.DeviceActionsComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.DeviceInfoComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.DeviceStatusComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.ExternalDiagnosticComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.InternalDiagnosticComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.ManualTestComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.PartsVerificationComposable
import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosManualTest
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation

/**
 * Main composable for displaying detailed device information in the Check-in module.
 * 
 * This composable organizes all device-related information in a structured layout.
 * 
 * @param deviceBasicInfo Basic device information
 * @param deviceStatusInfo Device status information
 * @param externalDiagnosticsTestsInfo External diagnostic test results
 * @param accountLocksInfo Account lock information
 * @param batteryInfo Battery health and status information
 * @param partsVerificationInfo Device parts verification information
 * @param internalDiagnosticTestsInfo Internal diagnostic test results
 * @param active Whether the device connection is active
 * @param onConfirmRequest Callback when confirmation is requested
 * @param onChangeManualTest Callback when a manual test value is changed
 * @param onSetAction Callback when a device action is triggered
 * @param onSetProperty Callback when a device property is changed
 * @param screenshot Current device screenshot as ImageBitmap
 */
@Composable
fun CheckinDeviceLayoutComposable(
    deviceBasicInfo: BasicInfoPresentation,
    deviceStatusInfo: DeviceStatusInfoPresentation,
    externalDiagnosticsTestsInfo: ExternalDiagnosticTestsPresentation,
    accountLocksInfo: AccountLocksInfoPresentation,
    batteryInfo: BatteryInfoPresentation,
    partsVerificationInfo: PartsVerificationInfoPresentation,
    internalDiagnosticTestsInfo: InternalDiagnosticTestsPresentation,
    active: Boolean,
    onConfirmRequest: () -> Unit = {},
    onChangeManualTest: (Map<String, InternalDiagnosticTestResult>,IosManualTest,String)->Unit,
    onSetAction:(String,IosCommands)->Unit,
    onSetProperty: (String, IosProperties, IosPropertiesValues) -> Unit,
    screenshot:ImageBitmap
) {
    // The weights of 1 and 3 on the two inner columns give the header about a quarter of the
    // height and the diagnostics about three quarters.
    Column (
        verticalArrangement = Arrangement.Center
    ) {

        // Top section - Device info and actions
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
        ) {
            // A Box draws its children in declaration order, both anchored at the top start
            // corner, so DeviceInfoComposable is drawn over DeviceActionsComposable; swapping the
            // two calls changes which one ends up on top.
            Box(
                contentAlignment = Alignment.TopStart,
            ) {
                // Device actions overlay
                DeviceActionsComposable(
                    udid = deviceBasicInfo.udid,
                    active = active,
                    onConfirmRequest = onConfirmRequest,
                    onSetAction = onSetAction,
                    onSetProperty = onSetProperty
                )
                // Device info with screenshot
                DeviceInfoComposable(
                    deviceInfo = deviceBasicInfo,
                    screenshot = screenshot
                )
            }
        }
        // The padding leaves 10 dp at the start, end and bottom and none at the top, so the
        // diagnostics sit right under the header.
        Column(
            modifier = Modifier.weight(3f),
            verticalArrangement = Arrangement.Center,
        ) {
            // Bottom section - Device diagnostics
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp)
            ) {
                // The panel weights in this row add up to 1 + 1.3 + 1.6 + 2 + 1 = 6.9, so the
                // status panel gets 1/6.9, about 14.5 percent of the padded width.
                Row(modifier = Modifier.weight(1f)) {
                    DeviceStatusComposable(
                        deviceStatusInfo = deviceStatusInfo,
                        active = active
                    )
                }
                // At 1.3/6.9, the internal diagnostics panel gets about 18.8 percent of the width.
                Row(modifier = Modifier.weight(1.3f)) {
                    InternalDiagnosticComposable(
                        deviceInternalDiagnosticTestsInfo = internalDiagnosticTestsInfo,
                        active = active
                    )
                }
                // At 1.6/6.9 this panel gets about 23.2 percent of the width, and its two stacked
                // columns split the height 1.2 to 1, so external diagnostics takes about 54.5
                // percent.
                Row(modifier = Modifier.weight(1.6f)) {
                    Column {
                        Column(modifier = Modifier.weight(1.2f)) {
                            ExternalDiagnosticComposable(
                                deviceExternalDiagnosticTestsInfo = externalDiagnosticsTestsInfo,
                                active = active
                            )
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            // The lambda drops every entry whose value is null and rebuilds the
                            // map, so onChangeManualTest receives only non-null results; for
                            // example, {A to r1, B to null} arrives as {A to r1}. The test and
                            // udid pass through unchanged.
                            ManualTestComposable(
                                active = active,
                                onChange = { values, test, udid -> onChangeManualTest(values.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), test, udid) },
                                udid = deviceBasicInfo.udid
                            )
                        }
                    }
                }
                // At 2/6.9, about 29 percent, this is the widest panel; in its upper part, account
                // locks and battery status sit side by side with equal weights, each taking half
                // the width.
                Row(modifier = Modifier.weight(2f)) {
                    Column() {
                        Column(modifier = Modifier.weight(1.2f)) {
                            Row() {
                                Row(modifier = Modifier.weight(1f)) {
                                    AccountLocksComposable(
                                        deviceAccountLocksInfo = accountLocksInfo,
                                        active = active
                                    )
                                }
                                Row(modifier = Modifier.weight(1f)) {
                                    BatteryStatusComposable(
                                        deviceBatteryUpdaterInfo = batteryInfo,
                                        active = active
                                    )
                                }
                            }
                        }
                        // This empty weighted column takes the lower 1/2.2 of the panel, about 45
                        // percent of its height, which keeps the filled upper part at the same 1.2
                        // to 1 proportion as the external diagnostics column.
                        Column(modifier = Modifier.weight(1f)) { }
                    }
                }
                // At 1/6.9, about 14.5 percent of the width, this panel matches the status panel's
                // width.
                Row(modifier = Modifier.weight(1f)) {
                    Column {
                        Column(modifier = Modifier.weight(1.2f)) {
                            PartsVerificationComposable(
                                devicePartsVerificationInfo = partsVerificationInfo,
                                active = active
                            )
                        }
                        // Like the one beside battery status, this empty column holds the lower
                        // part of the panel, so parts verification only fills the top 1.2/2.2 of
                        // the height.
                        Column(modifier = Modifier.weight(1f)) { }
                    }
                }
            }
        }
    }
}
