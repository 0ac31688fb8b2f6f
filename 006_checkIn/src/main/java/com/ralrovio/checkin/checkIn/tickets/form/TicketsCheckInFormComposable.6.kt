package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DeviceMoreDetailsComposable(
    checkInForm: CheckInForm,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    setFocus: Boolean = false,
    onFocusChanged: ((FocusState) -> Unit)? = null,
    onFormChange: ((CheckInForm) -> Unit)? = null,
) {
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    // The when must cover every DeviceTypes value; a new type needs its own placeholder branch.
    val placeHolder = when (checkInForm.deviceType) {
        DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET ->
            stringResource(MR.strings.checkins_device_manual_more_details_touch)

        DeviceTypes.COMPUTER, DeviceTypes.GAME_CONSOLE, DeviceTypes.LAPTOP ->
            stringResource(MR.strings.checkins_device_manual_any_other_reason)

        DeviceTypes.OTHER ->
            stringResource(MR.strings.checkins_device_manual_more_details_screen)
    }

    // The details field is only shown once a reason other than "Yes" has been given
    if (checkInForm.reasonYouCannotTestTheDevice != "Yes" &&
        checkInForm.reasonYouCannotTestTheDevice != "" &&
        checkInForm.canYouTestTheDevice != null
    ) {
        Row(
            modifier = Modifier.padding(top = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This empty 210 dp column only indents the text area by that width.
            Column(modifier = Modifier.width(210.dp)) {
            }
            Column(modifier = Modifier.width(725.dp)) {
                // The text area receives the negation of enabled, so an enabled form passes false.
                ManualFormCustomTextArea(
                    checkInForm.moreDetailsIssue,
                    placeHolder,
                    setFocus,
                    !enabled,
                    moveToNextField = remember(focusManager, coroutineScope, nextFieldFocused) {
                        {
                            // Exceptions thrown while moving focus are only logged at info level,
                            // so a failed move leaves focus where it was instead of crashing the
                            // form.
                            try {
                                focusManager.moveFocus(FocusDirection.Next)
                                coroutineScope.launch {
                                    // moveFocus runs first; 50 ms later the explicit requester
                                    // takes focus, so nextFieldFocused ends up focused rather than
                                    // whatever is next in traversal order.
                                    delay(50)
                                    nextFieldFocused.requestFocus()
                                }
                            } catch (e: Exception) {
                                logger.i(e = e)
                            }
                        }
                    },
                    onFocusChanged = onFocusChanged,
                    onValueChange = remember(onFormChange, checkInForm) {
                        { moreDetailsIssue: String ->
                            onFormChange?.invoke(checkInForm.copy(moreDetailsIssue = moreDetailsIssue))
                        }
                    }
                )
            }
        }
    } else {
        Row {
        }
    }
}

private val logger = Logger("CheckManualTestForm")
