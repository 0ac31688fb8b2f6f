@file:JvmName("TicketsCheckInFormComposableKt")

package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

// Main problem section of the check-in form: a row with a label and
// a text area for the customer's main problem.
@Composable
fun MainProblemComposable(checkInForm: CheckInForm, enabled: Boolean, onFormChange: ((CheckInForm) -> Unit)? = null) {

    // Set from the text area's focus callback; while it is true, the label switches to the
    // highlight colour.
    val isFocused = remember { mutableStateOf(false) }

    // HOME_MIC devices get the battery placeholder, and every other device type gets the screen
    // one.
    val placeHolder = when (checkInForm.deviceType) {
        DeviceTypes.HOME_MIC -> {

            stringResource(MR.strings.checkins_device_manual_customer_concern_battery)
                .replaceFirstChar {
                    // Only a lowercase first character is title-cased; an empty string stays
                    // empty.
                    if (it.isLowerCase()) it.titlecase()
                    else it.toString()
                }
        }
        else -> {
            stringResource(MR.strings.checkins_device_manual_customer_concern_screen)
                .replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase()
                    else it.toString()
                }
        }
    }

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(180.dp)) {
            Text(
                text = "${
                    stringResource(MR.strings.checkins_device_manual_customer_according_customer)
                        .replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase()
                            else it.toString()
                        }
                }*",
                color = if (isFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = Roboto.regular,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis
            )
        }
        // The padding is applied after the width, so it falls inside the 756dp: the text area gets
        // 756 - 31 = 725dp.
        Column(modifier = Modifier.width(756.dp).padding(start = 31.dp)) {
            ManualFormCustomTextArea(
                checkInForm.mainProblem,
                placeHolder = placeHolder,
                disabled = !enabled,
                onFocusChange = {
                    isFocused.value = it.isFocused
                },
                textValue = {
                    val customerConcern = it.ifEmpty {
                        // Empty text is stored as a null concern and keeps the current
                        // issuesSelected. Any typed text sets the concern and clears
                        // issuesSelected to an empty list, while mainProblem always gets the raw
                        // text.
                        null
                    }
                    onFormChange?.invoke(
                        checkInForm.copy(
                            customerConcern = customerConcern,
                            mainProblem = it,
                            issuesSelected = if (customerConcern == null) checkInForm.issuesSelected else mutableListOf()
                        )
                    )
                }
            )
        }
    }
}
