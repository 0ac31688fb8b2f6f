package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun getAutomaticInitialAndroidForm(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    buttonFocus: FocusRequester?

) : List<CardWithScrollbarItem>
{

    // Remembered so the same focus requesters survive recomposition. They are handed to earlier
    // sections as the next field to focus.
    val passwordFocus = remember { mutableStateOf(FocusRequester()) }
    val imeiFocus = remember { mutableStateOf<FocusRequester?>(null) }
    val issuesFocus = remember { mutableStateOf(FocusRequester()) }

    // These values are passed to the color and location section as its choices.
    val colors = listOf("Black", "White", "Silver")




    //1
    val deviceTurnedOn = getManualTestFormCanYouTestDevice(
        manualTest,
        enabled,
        passwordFocus.value,
        model
    )

    //2
    val devicePassword = getManualTestFormPasswordType(
        manualTest,
        enabled,
        passwordFocus,
        model
    )

    //3
    val listIssues = getManualTestFormMainProblem(
        manualTest,
        enabled,
        model
    )

    //4
    val liquidsRepairedCracked = getManualTestFormLiquidsAndRepairedAndCracked(
        manualTest,
        enabled,
        model
    )

    //5
    val accessoriesLeft = getManualTestFormAccessoriesLeftV2(
        manualTest,
        enabled,
        imeiFocus.value,
        model
    )

    //6
    val color = getManualTestFormDeviceColorAndLocation(
        manualTest,
        enabled,
        model,
        colors,
        issuesFocus.value
    )

    if (manualTest.canDeviceTurnedOn == "Yes" || manualTest.canDeviceTurnedOn == null) {
        imeiFocus.value = null
    }


    val additionalManualData = ArrayList<CardWithScrollbarItem>()
    // The IMEI, brand, issues and comments cards appear only when the device turn-on answer is set
    // and is not "Yes".
    if (manualTest.canDeviceTurnedOn != "Yes" && manualTest.canDeviceTurnedOn != null) {
        // A scrollbar card separates this extra group from the cards before it.
        additionalManualData.add(CardWithScrollbarItem(component = {
            CheckInFormScrollBar()
        }))
        //7
        additionalManualData.addAll(
            getManualTestFormImeiAndBattery(
                manualTest,
                enabled,
                imeiFocus,
                model
            )
        )

        //8
        additionalManualData.addAll(
            getManualTestFormBrandAndModel(
                manualTest,
                enabled,
                model
            )
        )

        //9
        additionalManualData.addAll(
            getManualTestFormIssuesList(
                manualTest,
                enabled,
                issuesFocus,
                model
            )
        )

        // Comments come last and receive buttonFocus, so focus moves from the final field to the
        // button.
        additionalManualData.addAll(
            getManualTestFormComments(
                manualTest,
                enabled,
                model,
                buttonFocus,
            )
        )


    }

    // The order of concatenation is the on-screen order of the cards and follows the numbered
    // steps above.
    val data = deviceTurnedOn + devicePassword + listIssues +
            liquidsRepairedCracked + accessoriesLeft + color + additionalManualData

    return data;


}

@Composable
fun getManualTestFormDeviceTurnedOn(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {

    // This `when` is an expression over DeviceTypes, so it must list every value. A new device
    // type will not compile until it is added here. Every branch currently returns the same two
    // cards.
    return when (manualTest.type) {
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> {
            listOf(
                CardWithScrollbarItem {
                    ManualTestFormDeviceTurnedOnContent(manualTest, enabled, model)
                },
                CardWithScrollbarItem(component = {
                    CheckInFormScrollBar()
                })

            )
        }
    }
}

@Composable
fun getManualTestFormCanYouTestDevice(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {

    // Each option pairs a fixed English string with localized text from MR.strings. The choices
    // depend on the device type, and every list ends with "Other".
    val optionsButtonMode = when (manualTest.type) {
        DeviceTypes.IPHONE -> {
            listOf(
                StringItem("In Recovery Mode", stringResource(MR.strings.checkins_device_manual_form_recovery_mode)),
                StringItem("Can’t Trust Device", stringResource(MR.strings.checkins_device_manual_form_cant_trust)),
                StringItem("DFU Mode", stringResource(MR.strings.checkins_device_manual_form_dfu_mode)),
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
        DeviceTypes.ANDROID -> {
            listOf(
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.TABLET -> {
            listOf(
                StringItem("Digitizer Not Working", stringResource(MR.strings.checkins_device_manual_digitizer_not_working)),
                StringItem("Display Not Working", stringResource(MR.strings.checkins_device_manual_display_not_working)),
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER
        -> {
            listOf(
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other))
            )
        }
    }

    // The options card and the details card share this flag, and remember keeps it across
    // recompositions.
    val isFocused = remember {
        mutableStateOf(false)
    }

    // Returns three cards: options, details, then a trailing scrollbar.
    return listOf(
        CardWithScrollbarItem(component = {
            ManualTestFormCanYouTestDeviceOptions(
                manualTest,
                enabled,
                isFocused,
                model,
                optionsButtonMode,
            )
        }),
        CardWithScrollbarItem(component = {
            ManualTestFormCanYouTestDeviceDetails(
                manualTest,
                enabled,
                nextFieldFocused,
                model,
                isFocused,
            )
        }),
        CardWithScrollbarItem(component = {
            CheckInFormScrollBar()
        }))

}

@Composable
fun getManualTestFormPasswordAndLocation(
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
): List<CardWithScrollbarItem> {

    // This must stay exhaustive over DeviceTypes, like the turn-on section above.
    return when (manualTest.type) {

        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID,
        DeviceTypes.SMARTPHONE,
        DeviceTypes.SMARTWATCH,
        DeviceTypes.LAPTOP,
        DeviceTypes.COMPUTER,
        DeviceTypes.CONSOLE,
        DeviceTypes.OTHER,
        DeviceTypes.TABLET -> listOf(
            CardWithScrollbarItem(component = {
                ManualTestFormPasswordAndLocationContent(
                    manualTest,
                    enabled,
                    passwordFocus,
                    model
                )
            }), CardWithScrollbarItem(component = {
                CheckInFormScrollBar()
            })


        )
    }
}
