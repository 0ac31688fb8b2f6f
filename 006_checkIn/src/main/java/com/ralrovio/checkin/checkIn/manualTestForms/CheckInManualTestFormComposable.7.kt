package com.ralrovio.checkin.checkIn.manualTestForms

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

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.logger.Logger
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

private val logger = Logger("CheckManualTestForm")

// Device "more details" text area. The placeholder depends on the device type; the field is
// only shown when the device is reported as not turning on.
@Composable
fun checkInManualTestFormDeviceMoreDetailsComposable(value: String, manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, nextFieldFocused: FocusRequester, model: CheckInManualTestFormComponent.Model?, onFocusChanged: ((FocusState) -> Unit)? = null) {
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // Used as an expression without else, so every DeviceTypes value needs a branch here.
    val placeholder = when(manualTest.type) {
        DeviceTypes.IPHONE, DeviceTypes.ANDROID, DeviceTypes.SMARTPHONE, DeviceTypes.SMARTWATCH, DeviceTypes.TABLET -> {
            stringResource(MR.strings.checkins_device_manual_more_details_touch)
        }
        DeviceTypes.LAPTOP, DeviceTypes.COMPUTER, DeviceTypes.CONSOLE -> {
            stringResource(MR.strings.checkins_device_manual_any_other_reason)
        }
        DeviceTypes.OTHER -> {
            stringResource(MR.strings.checkins_device_manual_more_details_screen)
        }
    }
    // Null means the question is unanswered, so the field stays hidden. Any answer other than the
    // exact, case-sensitive "Yes" shows it.
    if (manualTest.canDeviceTurnedOn != null && manualTest.canDeviceTurnedOn != "Yes") {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 15.dp)){
            // Empty fixed-width column that indents the text area by 210dp.
            Column(modifier = Modifier.width(210.dp)){

            }
            Column(modifier = Modifier.width(725.dp)){
                // Remembered with these keys so the text area receives the same lambda across
                // recompositions until the focus manager, scope or requester changes.
                val nextFocusAction = remember(focusManager, scope, nextFieldFocused) {
                    {
                        try {
                            focusManager.moveFocus(FocusDirection.Next)
                            scope.launch {
                                nextField(nextFieldFocused)
                            }
                        } catch (e: Exception) {
                            logger.i(e = e)
                        }
                        // Forces the lambda type to () -> Unit instead of returning the launched
                        // Job.
                        Unit
                    }
                }

                ManualFormCustomTextArea(value = value,
                    placeholder = placeholder,
                    staticValue = enabled.not(),
                    nextFieldAction = nextFocusAction,
                    onValueChanged = remember(model, manualTest) {
                        {
                            // With a null model, edits are dropped.
                            model?.updatecanDeviceTurnedOn(manualTestId = manualTest.id, it)
                            Unit
                        }
                    },
                    onFocusChanged = onFocusChanged

                )
            }
        }

    }else{
        Row(verticalAlignment = Alignment.Top
        ){
        }
    }
}
