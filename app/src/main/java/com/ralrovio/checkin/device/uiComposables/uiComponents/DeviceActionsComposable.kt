/*
 * Shows one device's action buttons in a right-aligned row. Each button sends a fixed command or a
 * property and value pair to callbacks from the caller, so these composables never talk to the
 * device themselves. The active flag enables or disables every button except REMOVE PROFILE, which
 * stays disabled. The assistive touch toggle keeps its own remembered on/off state and swaps
 * between two buttons.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues

/**
 * udid is passed through unchanged to onSetAction and onSetProperty. onConfirmRequest receives no
 * arguments, so whoever supplies it must already know which device it concerns.
 */
@Composable
fun DeviceActionsComposable(udid: String, active: Boolean, onConfirmRequest: () -> Unit, onSetAction: (udid: String, command: IosCommands) -> Unit, onSetProperty: (udid: String, property: IosProperties, value: IosPropertiesValues) -> Unit) {
    // The outer row fills the full width and uses Arrangement.End, which pushes the inner row to
    // the right edge.
    Row(modifier = Modifier.padding(top = 10.dp, bottom = 10.dp, start = 20.dp, end = 20.dp).fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        // The 100dp end padding keeps the buttons away from the right edge.
        Row(modifier = Modifier.padding(end = 100.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // The label is limited to one line and cut off with an ellipsis instead of wrapping,
            // so it cannot make the row taller.
            Text(text = "Device Options", modifier = Modifier.padding(top = 10.dp, bottom = 10.dp, start = 20.dp, end = 10.dp), color = Color(0xFF232323), fontSize = 10.sp, fontFamily = Poppins.normal, textAlign = TextAlign.Start, lineHeight = 10.sp, overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1)
            // This button only calls onConfirmRequest and sends no IosCommands value. What happens
            // after that is up to the caller.
            androidx.compose.material.Button(onClick = { onConfirmRequest() }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = androidx.compose.material.ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "INSTALL APP OVER WIFI", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            // Reboot, shutdown and deactivate each send one fixed IosCommands value for this udid.
            // No state is kept here, so every tap sends the command again.
            androidx.compose.material.Button(onClick = { onSetAction(udid, IosCommands.REBOOT) }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = androidx.compose.material.ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "REBOOT", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            androidx.compose.material.Button(onClick = { onSetAction(udid, IosCommands.SHUTDOWN) }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = androidx.compose.material.ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "SHUTDOWN", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            androidx.compose.material.Button(onClick = {  }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = false, colors = androidx.compose.material.ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "REMOVE PROFILE", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            Button(onClick = { onSetAction(udid, IosCommands.DEACTIVATE) }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "DEACTIVATE", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            // The language buttons both use IosProperties.LANGUAGE and differ only in the value.
            // Nothing here records which language is current.
            Button(onClick = { onSetProperty(udid, IosProperties.LANGUAGE, IosPropertiesValues.ENGLISH) }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "ENGLISH", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            Button(onClick = { onSetProperty(udid, IosProperties.LANGUAGE, IosPropertiesValues.SPANISH) }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
                Text(text = "SPANISH", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
            }
            // The lambda passes all three arguments to onSetProperty unchanged. The toggle gets
            // the same active flag as the other buttons.
            ToggleButtonAssistiveTouch(active = active, udid = udid, onSetProperty = { udid, property, value -> onSetProperty(udid, property, value)})
        }
    }
}

/**
 * Only one of the two buttons is drawn at a time, chosen by the remembered flag. Each tap sends
 * the opposite setting and then flips the flag.
 */
@Composable
fun ToggleButtonAssistiveTouch(active: Boolean, udid: String, onSetProperty: (udid: String, property: IosProperties, value: IosPropertiesValues) -> Unit) {
    // The flag starts false, so the button first reads ENABLE ASSISTIVE whatever the device's real
    // setting is. The flag is reset if this composable leaves the composition.
    val buttonState = remember { mutableStateOf(false) }
    if (!buttonState.value) {
        // The flag is set right after the callback, which returns Unit. The label therefore
        // switches even if the device does not apply the change.
        Button(onClick = {
            onSetProperty(udid, IosProperties.ASSISTIVE_TOUCH, IosPropertiesValues.ENABLE)
            buttonState.value = true
        }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFFFFFF))) {
            Text(text = "ENABLE ASSISTIVE", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
        }
    } else {
        Button(onClick = {
            onSetProperty(udid, IosProperties.ASSISTIVE_TOUCH, IosPropertiesValues.DISABLE)
            buttonState.value = false
        }, modifier = Modifier.padding(start = 5.dp, end = 5.dp).height(30.dp), enabled = active, colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFFFEFBE7))) {
            Text(text = "DISABLE ASSISTIVE", textAlign = TextAlign.Center, color = Color(0xFF000000), fontFamily = Poppins.medium, fontSize = 10.sp)
        }
    }
}
