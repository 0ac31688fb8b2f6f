package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceTypes

// The "can you test the device" section of a manual test form: the device-on question and,
// for enabled phone types with an answer given, an alert depending on whether the answer is "Yes".
private fun getManualTestFormCanYouTestDevice(manualTest: CheckInTest.CheckInManualTest, enabled: Boolean, isFocused: MutableState<Boolean>, model: CheckInManualTestFormComponent.Model, optionsButtonMode: List<OptionsButtonMode>): @Composable () -> Unit = {

    Box {

        // Both Box children start at the top, so this offset keeps the question below the
        // end-aligned alert.
        Column(modifier = Modifier.padding(top = 14.dp)) {
            // A missing answer is passed as an empty string, so the question renders with nothing
            // selected.
            checkInManualTestFormCanDeviceTurnedOnComposable(manualTest.canDeviceTurnedOn ?: "", manualTest, enabled, model, true, isFocused.value, optionsButtonMode)
        }

        // Other device types match no branch and show only the question, never the alert.
        when (DeviceTypes.getValue(manualTest.type)) {
            DeviceTypes.getValue(DeviceTypes.IPHONE), DeviceTypes.getValue(DeviceTypes.ANDROID) -> {
                if (enabled) {
                    Column {
                        // The alert waits for an answer; any answer other than exactly "Yes",
                        // including a different case, shows the non-Yes alert.
                        manualTest.canDeviceTurnedOn?.let {
                            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
                                val isYes = manualTest.canDeviceTurnedOn == "Yes"
                                AlertTestTypeComposable(isYes)
                            }
                        }
                    }
                }
            }
        }
    }
}
