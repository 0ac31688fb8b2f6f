package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.CardWithScrollbarItem
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

/**
 * Returns list items rather than drawing them, so the caller decides where they scroll. If
 * onFormChange is null, edits are dropped and the fields keep showing the values from checkInForm.
 */
@Composable
fun CanYouTestDeviceInput(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    // Preset answers depend on the test type, and for MANUAL also on the device type. Both whens
    // cover every enum value, so adding a value will not compile until it is given a list here.
    val options = when (testType) {
        DeviceTestTypes.IOS -> {
            listOf(
                StringItem("In Recovery Mode", stringResource(MR.strings.checkins_device_manual_form_recovery_mode)),
                StringItem("Can’t Trust Device", stringResource(MR.strings.checkins_device_manual_form_cant_trust)),
                StringItem("DFU Mode", stringResource(MR.strings.checkins_device_manual_form_dfu_mode)),
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
            )
        }
        DeviceTestTypes.ANDROID -> {
            listOf(
                StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
            )
        }
        DeviceTestTypes.MANUAL -> {
            when (checkInForm.deviceType) {
                DeviceTypes.SMARTPHONE,
                DeviceTypes.SMARTWATCH,
                DeviceTypes.TABLET,
                -> {
                    listOf(
                        StringItem("Digitizer Not Working", stringResource(MR.strings.checkins_device_manual_digitizer_not_working)),
                        StringItem("Display Not Working", stringResource(MR.strings.checkins_device_manual_display_not_working)),
                        StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                        StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
                    )
                }
                DeviceTypes.COMPUTER,
                DeviceTypes.GAME_CONSOLE,
                DeviceTypes.LAPTOP,
                DeviceTypes.OTHER,
                -> {
                    listOf(
                        StringItem("No Power", stringResource(MR.strings.checkins_device_manual_form_no_power)),
                        StringItem("No Accessories", stringResource(MR.strings.checkins_device_manual_not_accessories)),
                        StringItem("Other", stringResource(MR.strings.checkins_device_manual_form_other)),
                    )
                }
            }
        }
    }
    // Stays across recompositions of this call and is flipped only by the text field's
    // onVisibilityChanged, so the preset answers show only while it reports true.
    val isFocused = remember { mutableStateOf(false) }
    // Order is the on-screen order: preset answers, then the text field, then a trailing spacer.
    return listOf(
        CardWithScrollbarItem {
            // Option buttons are only offered while the text field has focus
            PressOptionsTextField(
                modifier = Modifier.fillMaxWidth(),
                values = if (isFocused.value) options else listOf(),
                enabled = enabled,
                onValueChange = { input ->
                    onFormChange?.invoke(
                        checkInForm.copy(
                            canYouTestDevice = input.value,
                        )
                    )
                },
            )
        },
        CardWithScrollbarItem {
            // Picking a preset answer and typing both write canYouTestDevice, so whichever happens
            // last wins. Each edit copies the whole form as it was at this composition.
            AutoCompleteTextField(
                modifier = Modifier.fillMaxWidth(),
                labelText = stringResource(MR.strings.checkins_device_manual_form_can_you_test_device),
                text = checkInForm.canYouTestDevice,
                enabled = enabled,
                singleLine = true,
                onTextChange = { newValue ->
                    onFormChange?.invoke(
                        checkInForm.copy(
                            canYouTestDevice = newValue,
                        )
                    )
                },
                imeAction = ImeAction.Next,
                keyboardActions = KeyboardActions {
                    // The requester must already be attached to a composable, or Compose throws
                    // IllegalStateException when Next is pressed.
                    nextFieldFocused.requestFocus()
                },
                keyboardType = KeyboardType.Text,
                capitalization = KeyboardCapitalization.Words,
                onVisibilityChanged = {
                    isFocused.value = it
                },
            )
        },
        CardWithScrollbarItem {
            // Trailing gap of 56dp, larger than the 8dp gaps that end the other sections.
            Spacer(modifier = Modifier.height(56.dp))
        },
    )
}

@Composable
fun PasswordAndLocationInput(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    // IOS gets only the password field. ANDROID gets password and location. MANUAL gets location
    // only for smartphones.
    return when (testType) {
        DeviceTestTypes.IOS -> {
            listOf(
                CardWithScrollbarItem {
                    PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                },
                CardWithScrollbarItem {
                    Spacer(modifier = Modifier.height(8.dp))
                },
            )
        }
        DeviceTestTypes.ANDROID -> {
            listOf(
                CardWithScrollbarItem {
                    PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                },
                CardWithScrollbarItem {
                    Spacer(modifier = Modifier.height(8.dp))
                },
                CardWithScrollbarItem {
                    // The location field gets the same passwordFocus holder as the password field.
                    LocationInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                },
                CardWithScrollbarItem {
                    Spacer(modifier = Modifier.height(8.dp))
                },
            )
        }
        DeviceTestTypes.MANUAL -> {
            // Under MANUAL, only SMARTPHONE adds the location field. Tablets and watches get the
            // password field alone.
            if (checkInForm.deviceType == DeviceTypes.SMARTPHONE) {
                listOf(
                    CardWithScrollbarItem {
                        PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                    },
                    CardWithScrollbarItem {
                        Spacer(modifier = Modifier.height(8.dp))
                    },
                    CardWithScrollbarItem {
                        LocationInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                    },
                    CardWithScrollbarItem {
                        Spacer(modifier = Modifier.height(8.dp))
                    },
                )
            } else {
                listOf(
                    CardWithScrollbarItem {
                        PasswordInput(checkInForm, testType, enabled, passwordFocus, onFormChange)
                    },
                    CardWithScrollbarItem {
                        Spacer(modifier = Modifier.height(8.dp))
                    },
                )
            }
        }
    }
}

@Composable
fun MainProblemInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    // A single text field followed by the standard 8dp gap.
    return listOf(
        CardWithScrollbarItem {
            MainProblemTextField(
                checkInForm = checkInForm,
                enabled = enabled,
                onFormChange = onFormChange,
            )
        },
        CardWithScrollbarItem {
            Spacer(modifier = Modifier.height(8.dp))
        },
    )
}

@Composable
fun LiquidsAndRepairedAndCrackedInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)? = null
): List<CardWithScrollbarItem> {
    // Only phones and tablets have a back glass to ask about
    val showBackGlassCracked = when (checkInForm.deviceType) {
        // Exhaustive on purpose: a new DeviceTypes value must be sorted into one side before this
        // compiles.
        DeviceTypes.SMARTPHONE,
        DeviceTypes.TABLET,
        -> true
        DeviceTypes.SMARTWATCH,
        DeviceTypes.COMPUTER,
        DeviceTypes.GAME_CONSOLE,
        DeviceTypes.LAPTOP,
        DeviceTypes.OTHER,
        -> false
    }
    return listOf(
        CardWithScrollbarItem {
            // Read once so the three questions below agree on the same device type.
            val deviceType = checkInForm.deviceType
            Column {
                RadioButtonGroup(
                    title = if (deviceType == DeviceTypes.SMARTWATCH) {
                        stringResource(MR.strings.checkins_device_manual_form_water_damage_watch)
                    } else {
                        stringResource(MR.strings.checkins_device_manual_form_water_damage)
                    },
                    selected = checkInForm.isWaterDamaged,
                    options = yesOrNoItems,
                    enabled = enabled,
                    onSelected = {
                        onFormChange?.invoke(checkInForm.copy(isWaterDamaged = it))
                    },
                )
                // The cracked display question covers phones, tablets and smartwatches only.
                // Computers, laptops, game consoles and OTHER skip it, and their isDisplayCracked
                // stays as it is.
                if (deviceType == DeviceTypes.SMARTPHONE || deviceType == DeviceTypes.TABLET || deviceType == DeviceTypes.SMARTWATCH) {
                    Spacer(modifier = Modifier.height(8.dp))
                    RadioButtonGroup(
                        title = if (deviceType == DeviceTypes.SMARTWATCH) {
                            stringResource(MR.strings.checkins_device_manual_form_cracked_watch)
                        } else {
                            stringResource(MR.strings.checkins_device_manual_form_cracked)
                        },
                        selected = checkInForm.isDisplayCracked,
                        options = yesOrNoItems,
                        enabled = enabled,
                        onSelected = {
                            onFormChange?.invoke(checkInForm.copy(isDisplayCracked = it))
                        },
                    )
                }
                // A smartwatch gets the display question but not this one, since
                // showBackGlassCracked is false for it.
                if (showBackGlassCracked) {
                    Spacer(modifier = Modifier.height(8.dp))
                    RadioButtonGroup(
                        title = stringResource(MR.strings.checkins_device_manual_form_back_glass_cracked),
                        selected = checkInForm.isBackGlassCracked,
                        options = yesOrNoItems,
                        enabled = enabled,
                        onSelected = {
                            onFormChange?.invoke(checkInForm.copy(isBackGlassCracked = it))
                        },
                    )
                }
            }
        },
        CardWithScrollbarItem {
            Spacer(modifier = Modifier.height(8.dp))
        },
    )
}
