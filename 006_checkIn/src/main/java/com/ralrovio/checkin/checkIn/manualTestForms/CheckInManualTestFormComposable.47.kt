package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

@Composable
private fun manualTestPasswordField(
    password: String,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    passwordIsFocused: MutableState<Boolean>
) {
    // The value-change lambda is keyed on model and manualTest, so each edit copies the current
    // test rather than the one from the first composition. The focus-requester lambda is rebuilt
    // only when passwordFocus changes.
    ManualFormCustomTextField(
        text = password,
        placeholder = stringResource(MR.strings.checkins_device_manual_password_na),
        readOnly = !enabled,
        onFocusChanged =
            remember {
                { isFocused ->
                    passwordIsFocused.value = isFocused
                }
            },
        onFocusRequesterChanged =
            remember(passwordFocus) {
                { fr ->
                    passwordFocus.value = fr
                }
            },
        onValueChange =
            (
                remember(
                    model,
                    manualTest
                ) {
                    { enteredText: String ->
                        onManualTestTextChange(model, manualTest, enteredText)
                    }
                }
            )
    )
}

/**
 * With a null model the entered text is dropped and nothing is reported. Otherwise only password
 * is replaced and every other field of manualTest is kept as passed in.
 */
private fun onManualTestTextChange(
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    enteredText: String
) {
    model?.onTestChange(
        manualTest.copy(
            password = enteredText
        )
    )
}
