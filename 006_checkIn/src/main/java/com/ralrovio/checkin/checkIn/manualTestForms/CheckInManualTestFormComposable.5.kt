package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

/**
 * Builds the identifier fields for the device type, each followed by a 16dp spacer. The when has
 * no else branch, so adding a DeviceTypes value fails to compile until every builder in this file
 * handles it.
 */
@Composable
fun getManualTestFormImeiAndBattery(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> = when (manualTest.type) {
    // Phone types get both IMEI and ICCID. Only the IMEI field receives imeiFocus.
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE -> listOf(
        CardWithScrollbarItem { getManualTestFormImei(manualTest, enabled, imeiFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
        CardWithScrollbarItem { getManualTestFormImeiIccid(manualTest, enabled, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )

    // These types have no IMEI, so the serial field takes imeiFocus and becomes the focus target.
    DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormSerial(manualTest, enabled, imeiFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )

    // OTHER uses a serial field variant named optional and shares the same focus requester.
    DeviceTypes.OTHER -> listOf(
        CardWithScrollbarItem { getManualTestFormSerialOptional(manualTest, enabled, imeiFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )
}

@Composable
fun getManualTestFormBrandAndModel(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> = when (manualTest.type) {
    // Every type except OTHER shares one brand and model form.
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormBrandAndModelAllDevices(manualTest, enabled, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )

    DeviceTypes.OTHER -> listOf(
        CardWithScrollbarItem { getManualTestFormBrandAndModelOthers(manualTest, enabled, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) },
    )
}

/**
 * colors is nullable and passed through unchanged, so a null from the caller reaches the selector.
 * Unlike the other builders, no spacer follows the colour item.
 */
@Composable
fun getManualTestFormColor(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>? = emptyList(),
    nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> = when (manualTest.type) {
    // Lists every type rather than using else, so a new type must be placed here deliberately.
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem {
            getManualTestFormColorSelector(
                manualTest,
                enabled,
                model,
                colors,
                nextFieldFocused
            )
        }
    )
}

@Composable
fun getManualTestFormIssuesList(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> = when (manualTest.type) {
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormIssuesSelector(manualTest, enabled, issuesFocus, model) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) }
    )
}

@Composable
fun getManualTestFormComments(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester? = null
): List<CardWithScrollbarItem> = when (manualTest.type) {
    DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE, DeviceTypes.OTHER, DeviceTypes.TABLET -> listOf(
        CardWithScrollbarItem { getManualTestFormCommentsField(manualTest, enabled, model, nextFieldFocused) },
        CardWithScrollbarItem { Spacer(modifier = Modifier.height(16.dp)) }
    )
}
