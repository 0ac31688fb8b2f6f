package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.localization.MR

@Composable
private fun canYouTestDeviceInputContent(
    checkInForm: CheckInForm,
    enabled: Boolean,
    optionsButtonMode: List<ButtonMode>,
    onFormChange: ((CheckInForm) -> Unit)?,
    isFocused: MutableState<Boolean>,
) {
    Box {
        Column(
            modifier = Modifier.padding(top = 10.dp),
        ) {
            // The callback is remembered with onFormChange as its key, so a new lambda is built
            // only when the parent passes a different listener.
            CanYouTestDeviceComposable(
                checkInForm = checkInForm,
                enabled = enabled,
                withTitle = true,
                optionsButtonMode = optionsButtonMode,
                onFormChange = remember(onFormChange) {
                    {
                        // The details field is focused when the "other" reason is selected
                        val otherString = MR.strings.checkins_select_device_other.localized()
                            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                        // The comparison is exact and case-sensitive: picking any other reason
                        // clears the flag, and "other" only matches once it has been titlecased to
                        // "Other".
                        isFocused.value = it.reasonYouCannotTestTheDevice == otherString
                        // Focus is updated even when onFormChange is null, so a form without a
                        // listener still moves focus.
                        onFormChange?.invoke(it)
                    }
                },
            )
        }
    }
}

@Composable
private fun canYouTestDeviceMoreDetailsInput(
    checkInForm: CheckInForm,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    isFocused: MutableState<Boolean>,
    onFormChange: ((CheckInForm) -> Unit)?,
) {
    DeviceMoreDetailsComposable(
        checkInForm = checkInForm,
        enabled = enabled,
        nextFieldFocused = nextFieldFocused,
        isFocused = isFocused.value,
        onFocusChanged = remember {
            {
                // This writes the field's real focus back into the shared flag, so leaving the
                // details field clears what the reason picker set.
                isFocused.value = it.isFocused
            }
        },
        onFormChange = remember(onFormChange) {
            {
                onFormChange?.invoke(it)
            }
        },
    )
}

@Composable
private fun passwordAndLocationInputContent(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes?,
    enabled: Boolean,
    passwordFocus: MutableState<Boolean>,
    onFormChange: ((CheckInForm) -> Unit)?,
) {
    PasswordAndLocationComposable(
        checkInForm = checkInForm,
        testType = testType,
        enabled = enabled,
        passwordFocus = passwordFocus,
        onFormChange = remember(onFormChange) {
            {
                onFormChange?.invoke(it)
            }
        },
    )
}
