package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import dev.icerock.moko.resources.compose.stringResource

// Builds the accessories-left selector of a manual check-in test form: fills the option rows
// according to the device type, then shows the multiple selector.
@Composable
fun checkInManualTestFormAreThereAccessoriesLeftComposable(
    optionsList: List<String>,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) {
    //'None', 'Case', 'Headphones', 'Charging Adapter', 'USB Cable', 'SIM Card', 'Memory Card', 'Other'
    val sAccessoriesFirstRow : MutableList<StringItem> = mutableListOf<StringItem>()
    val sAccessoriesSecondRow : MutableList<StringItem> = mutableListOf<StringItem>()
    // The first-row "Other" flag starts false and is set only by the SMARTWATCH, LAPTOP and OTHER
    // branches. The second-row flag starts true, and no branch sets it false.
    val showOtherFirstRow = mutableStateOf(false)
    val showOtherSecondRow = mutableStateOf(true)
    // A device type that matches no branch leaves both rows empty.
    when(manualTest.type) {
        DeviceTypes.SMARTPHONE,
        DeviceTypes.TABLET,
        DeviceTypes.IPHONE,
        DeviceTypes.ANDROID -> {
            sAccessoriesFirstRow.apply {
                // The first StringItem argument is a fixed English key, and the second is the
                // localized label with its first letter capitalized. The click handler compares
                // against the keys, such as "None", so those keys must not be translated or
                // renamed.
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("USB Cable", stringResource(MR.strings.checkins_device_manual_usb).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("SIM Card", stringResource(MR.strings.checkins_device_manual_sim).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Memory Card", stringResource(MR.strings.checkins_device_manual_memory).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherSecondRow.value = true
        }

        DeviceTypes.SMARTWATCH -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Band", stringResource(MR.strings.checkins_device_manual_band).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charger", stringResource(MR.strings.checkins_device_manual_charger).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherFirstRow.value = true
        }

        DeviceTypes.LAPTOP -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Case", stringResource(MR.strings.checkins_device_manual_case).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Cable", stringResource(MR.strings.checkins_device_manual_charging_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherFirstRow.value = true
        }

        DeviceTypes.COMPUTER -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Keyboard", stringResource(MR.strings.checkins_device_manual_keyboard).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Mouse", stringResource(MR.strings.checkins_device_manual_mouse).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("External Storage", stringResource(MR.strings.checkins_device_manual_external_storage).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            // Only COMPUTER and CONSOLE fill the second row. Every other type passes it empty.
            sAccessoriesSecondRow.apply {
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Adapter", stringResource(MR.strings.checkins_device_manual_power_adapter).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherSecondRow.value = true
        }

        DeviceTypes.CONSOLE -> {
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Controller", stringResource(MR.strings.checkins_device_manual_controller).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Headphones", stringResource(MR.strings.checkins_device_manual_headphones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("HDMI Cable", stringResource(MR.strings.checkins_device_manual_hdmi).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Game Disc/Card", stringResource(MR.strings.checkins_device_manual_power_game_disc).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            sAccessoriesSecondRow.apply {
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherSecondRow.value = true
        }

        DeviceTypes.OTHER -> { // 'None', 'Power Cable', 'Charging Adapter', 'Batteries', 'Other'
            sAccessoriesFirstRow.apply {
                add(StringItem("None", stringResource(MR.strings.checkins_device_manual_none).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Power Cable", stringResource(MR.strings.checkins_device_manual_power_cable).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Charging Adapter", stringResource(MR.strings.checkins_device_manual_charging).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
                add(StringItem("Batteries", stringResource(MR.strings.checkins_device_manual_batteries).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }))
            }
            showOtherFirstRow.value = true
        }
    }

    // A "*" is appended to the localized title after capitalization. The two flags are read once
    // here as plain values.
    manualTestFormMultipleSelector(optionsList,
        "${stringResource(MR.strings.checkins_device_manual_accessories_left)
            .replaceFirstChar { 
                if (it.isLowerCase()) it.titlecase() else it.toString() 
            }}*",
        stringResource(MR.strings.checkins_device_manual_which_ones).replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
        null,
        sAccessoriesFirstRow, sAccessoriesSecondRow,
        showOtherFirstRow.value,
        showOtherSecondRow.value,
        enabled,
        0,
        { option, isOther ->
            run {
                // With no model the click is ignored. The stored value is a comma-joined string,
                // so it is split, emptied entries dropped and trimmed before it is edited, then
                // joined back below.
                model?.let { modely ->
                    var selectedOptions = modely.sAccessoriesLeft.split(",")
                        .filter { it.isNotEmpty() }
                        .map { it.trim() }.toMutableList()
                    //Reset it
                    if (selectedOptions.contains("None") && option.isNotEmpty()) {
                        if (selectedOptions.contains("Other")) {
                            if (selectedOptions.size > 2) {
                                selectedOptions =
                                    selectedOptions.filter { it == "None" && it != "Other" }
                                        .toMutableList()
                            }
                        } else if (selectedOptions.size > 1) {
                            selectedOptions =
                                selectedOptions.filter { it != "None" }
                                    .toMutableList()
                        }
                    }
                    //Change "Other" selection
                    if (selectedOptions.contains("None") && isOther.not()) {
                        selectedOptions =
                            selectedOptions.filter { it == "None" && it != "Other" }
                                .toMutableList()
                    } else if (isOther) {
                        selectedOptions.clear()
                    }
                    //Add or delete options
                    if (selectedOptions.contains(option)) {
                            selectedOptions = selectedOptions.filter { it != option }
                                .toMutableList()
                    } else {
                        // Only "Other" picks and "None" are appended. Any other option replaces
                        // the whole list, so at most one regular option is stored. For example,
                        // stored "None" and a tap on "Case" gives ["None"] after the step above,
                        // then ["Case"] here.
                        if (isOther || option == "None")
                            selectedOptions.add(option)
                        else
                            selectedOptions.apply {
                                clear()
                                add(option)
                            }
                    }
                    // The joined string is what the next click splits again, so the separator must
                    // stay "," in both places.
                    modely.onSelectedSAccessoriesLeft(selectedOptions.joinToString(","))
                }
            }
        })
}
