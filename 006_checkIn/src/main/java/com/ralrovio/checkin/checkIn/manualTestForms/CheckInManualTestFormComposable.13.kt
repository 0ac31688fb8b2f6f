package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

/*
 * Builds the accessories-left selector for a manual test: fills the first and second rows of
 * options depending on the device type, then passes the state on to the selector.
 */
@Composable
fun checkInManualTestFormAreThereAccessoriesLeftV2Composable(
    optionsList: List<String>,
    additionalAccessories: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    model: CheckInManualTestFormComponent.Model?
) {
    // Both rows are rebuilt from manualTest.type on every recomposition. The same type always
    // gives the same items in the same order.
    val listFirstRow = mutableListOf<StringItem>()
    val listSecondRow = mutableListOf<StringItem>()
    // These states are created without remember, so each recomposition builds them again at false.
    // They are read only once, below, as plain Booleans, so they carry no value from one
    // composition to the next.
    val showOtherCheckedFirstListState = mutableStateOf(false)
    val showOtherCheckedSecondListState = mutableStateOf(false)

    // A type that matches none of these branches leaves both rows empty and both flags false.
    when (manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.TABLET -> {
            // Every branch starts its first row with "None", so that option keeps its first
            // position whatever the device type.
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("USB Cable", stringResource(MR.strings.checkins_device_manual_usb).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("SIM Card", stringResource(MR.strings.checkins_device_manual_sim).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Memory Card", stringResource(MR.strings.checkins_device_manual_memory).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            // Phones and tablets set the second-row flag even though they add nothing to
            // listSecondRow.
            showOtherCheckedSecondListState.value = true
        }
        DeviceTypes.SMARTWATCH -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Band", stringResource(MR.strings.checkins_device_manual_band).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charger", stringResource(MR.strings.checkins_device_manual_charger).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            // Watches, laptops and OTHER get a single row and set only the first-row flag.
            showOtherCheckedFirstListState.value = true
        }
        DeviceTypes.LAPTOP -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedFirstListState.value = true
        }
        DeviceTypes.COMPUTER -> {
            // "External Storage" uses the same key and label here as in the laptop branch.
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Keyboard", stringResource(MR.strings.checkins_device_manual_keyboard).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Mouse", stringResource(MR.strings.checkins_device_manual_mouse).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            // Only computers and consoles fill a second row, and they pair it with the second-row
            // flag. "Charging Adapter" appears here for computers, while laptops list it in their
            // first row.
            listSecondRow.addAll(
                listOf(
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Adapter", stringResource(MR.strings.checkins_device_manual_power_adapter).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedSecondListState.value = true
        }
        DeviceTypes.CONSOLE -> {
            // The "Game Disc/Card" label comes from a resource whose name includes "power".
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Controller", stringResource(MR.strings.checkins_device_manual_controller).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Game Disc/Card", stringResource(MR.strings.checkins_device_manual_power_game_disc).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            // For consoles the second row holds a single item.
            listSecondRow.addAll(
                listOf(
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedSecondListState.value = true
        }
        DeviceTypes.OTHER -> {
            listFirstRow.addAll(
                listOf(
                    StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }),
                    StringItem("Batteries", stringResource(MR.strings.checkins_device_manual_batteries).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
                )
            )
            showOtherCheckedFirstListState.value = true
        }
    }

    // Both callbacks change manualTest in place before handing it to the model. With a null model
    // the edit stays only on manualTest. A null id is passed on as "".
    manualTestFormMultipleSelectorV2(
        optionsList = optionsList,
        additionalAccessories = additionalAccessories,
        titleTextFormatted = stringResource(MR.strings.checkins_device_manual_accessories_left).replaceFirstChar {
            // This uppercases only the first character, and only if it is lowercase, so
            // "accessories left" becomes "Accessories left" and "ÉCRAN" is unchanged. The "*" is
            // added after that, so it never affects the capitalization.
            if (it.isLowerCase()) it.titlecase() else it.toString()
        } + "*",
        subTitleText = stringResource(MR.strings.checkins_device_manual_which_ones).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        },
        additionalAccessoriesLabel = stringResource(MR.strings.checkins_device_manual_additional_accessories).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        },
        firstRowListItems = listFirstRow,
        secondRowListItems = listSecondRow,
        showOtherCheckedFirstList = showOtherCheckedFirstListState.value,
        showOtherCheckedSecondList = showOtherCheckedSecondListState.value,
        enabled = enabled,
        additionalAccessoriesFocusRequester = nextFieldFocused,
        onTextChange = { text: String ->
            manualTest.accessoriesLeftString = text
            model?.updateCheckInTest(manualTest.id ?: "", manualTest)
        },
        onCheckBoxChecked = { selected: List<String> ->
            manualTest.accessoriesLeft = selected
            model?.updateCheckInTest(manualTest.id ?: "", manualTest)
        }
    )
}
