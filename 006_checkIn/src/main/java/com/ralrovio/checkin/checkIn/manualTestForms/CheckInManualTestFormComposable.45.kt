package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.checkIn.CheckInTest

// Content of the IMEI and battery section: the battery input, followed by either the IMEI input
// or, for other device types, the device type and IMEI input.
fun getManualTestFormImeiAndBattery(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model,
): List<@Composable () -> Unit> {
    val batteryContent: @Composable () -> Unit = {
        checkInManualTestFormBatteryComposable(
            batteryRange = manualTest.deviceBatteryRange,
            manualTest = manualTest,
            enabled = enabled,
            model = model,
        )
    }

    // These lambdas read deviceId and the other fields when they are composed, not when this
    // function runs, so they show the values manualTest holds at that time.
    val imeiContent: @Composable () -> Unit = {
        checkInManualTestFormImeiComposable(
            deviceId = manualTest.deviceId,
            manualTest = manualTest,
            enabled = enabled,
            imeiFocus = imeiFocus,
            model = model
        )
    }

    // A null otherDeviceType is passed on as an empty string, so the composable always gets a
    // non-null value.
    val otherDeviceContent: @Composable () -> Unit = {
        checkInManualTestFormOtherDeviceTypeAndImeiComposable(
            deviceId = manualTest.deviceId,
            otherDeviceType = manualTest.otherDeviceType ?: "",
            manualTest = manualTest,
            enabled = enabled,
            imeiFocus = imeiFocus,
            model = model
        )
    }

    // The list always holds two entries in this order: battery first, then exactly one device
    // entry picked by isOther. Callers that index into it rely on that order.
    return listOf(batteryContent, if (manualTest.isOther) otherDeviceContent else imeiContent)
}

// Content of the brand and model section.
fun getManualTestFormBrandAndModel(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model,
): @Composable () -> Unit {
    val formContent: @Composable () -> Unit = {
        brandModelFormComposable(
            manufacturer = manualTest.deviceManufacturer,
            deviceModel = manualTest.deviceModel,
            manualTest = manualTest,
            enabled = enabled,
            model = model,
        )
    }

    val onlyInputsContent: @Composable () -> Unit = {
        brandModelOnlyInputsComposable(
            manufacturer = manualTest.deviceManufacturer,
            deviceModel = manualTest.deviceModel,
            manualTest = manualTest,
            enabled = enabled,
            model = model,
        )
    }

    // isOther selects the inputs-only variant. Both variants receive the same arguments, so the
    // choice only changes which composable is shown.
    return if (manualTest.isOther) onlyInputsContent else formContent
}

// Content of the colour section: the colour input followed by a divider.
fun getManualTestFormColor(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model,
    colors: List<CheckInTest.RemoteConfigDeviceColorRequirement>,
    nextFieldFocused: FocusRequester,
): @Composable () -> Unit = {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Colour input
        checkInManualTestFormColorComposable(
            color = manualTest.deviceColor,
            manualTest = manualTest,
            enabled = enabled,
            model = model,
            colors = colors,
            nextFieldFocused = nextFieldFocused,
        )

        // Divider between sections
        Row(
            modifier = Modifier
                .padding(bottom = 15.dp)
                .height(15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 1 dp divider is centred inside a 15 dp-high row, and the 15 dp of bottom padding
            // separates it from the next section.
            Divider(
                color = Color(color = 0xFFC4C4C4),
                thickness = 1.dp,
            )
        }
    }
}

// Content of the device issues section.
fun getManualTestFormIssuesList(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model,
): @Composable () -> Unit = {
    checkInManualTestFormDeviceIssuesListComposable(
        deviceIssues = manualTest.deviceIssues,
        manualTest = manualTest,
        enabled = enabled,
        issuesFocus = issuesFocus,
        model = model
    )
}

// Content of the comments section.
fun getManualTestFormComments(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model,
    nextFieldFocused: FocusRequester,
): @Composable () -> Unit = {
    checkInManualTestFormCommentsComposable(
        comments = manualTest.comments,
        manualTest = manualTest,
        enabled = enabled,
        model = model,
        nextFieldFocused = nextFieldFocused
    )
}
