package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

/**
 * Draws the customer form controls for this model, reading values from its state and sending edits
 * and clicks back through its callbacks.
 */
@Composable
fun CheckInDeviceSelectionComponent.Model.CheckInDeviceSelectionComposable(
    modifier: Modifier = Modifier
) {
    // Keyed on the model, so this runs when the composable first appears and again whenever a
    // different model instance is the receiver, not on every recomposition.
    LaunchedEffect(this) {
        setCustomerFormState()
    }

    // Set only by pointer Enter/Exit, so the Back button acts only while a pointer is over it; a
    // click or key press without a prior Enter event does nothing.
    var backIsFocused by remember { mutableStateOf(false) }
    // Collected as Compose state, so every emission recomposes the readers of state.value below.
    val state = this.state.collectAsState()

    //Customer Form UI
    @Composable
    fun CustomerFormButtons() {
        Box() {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.width(132.dp)) {
                    //Back button
                    NoBorderButton(
                        stringResource(MR.strings.checkins_device_selection_back),
                        onClick = {
                            if (backIsFocused) {
                                // onChangeCustomer runs before the form state is turned off, so it
                                // sees the form still active.
                                onChangeCustomer()
                                setCustomerFormState(false)
                            }
                        },
                        customColors = CustomColors(
                            textColor = Color.White,
                            fontWeight = FontWeight.W500,
                            fontSize = 18.sp,
                            bottomLineColor = Color(0xFF434343),
                            lineHeight = 26.sp
                        ),
                        modifier = Modifier
                            .onPointerEvent(PointerEventType.Enter) {
                                backIsFocused = true
                            }
                            .onPointerEvent(PointerEventType.Exit) {
                                // Cleared on Exit so a later click without the pointer over the
                                // button is ignored.
                                backIsFocused = false
                            }
                    )
                }

                Column(Modifier.width(107.dp)) {
                    //Save button
                    ThemeButton(
                        onClick = {
                            onSaveCustomer()
                        },
                        stringResource(MR.strings.checkins_device_selection_save),
                        enabled = state.value.enableSaveCustomer
                    )
                }
            }
        }
    }

    @Composable
    fun CustomerFormInputs() {
        Box(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.width(134.dp)) {
                    //First Name Field
                    ThemeTextField(
                        modifier = Modifier.onFocusChanged {
                           // Fires on both focus gain and loss, so the model gets every transition
                           // tagged with the field it came from.
                           onCustomerFieldFocusUpdate(it.isFocused, CustomerFieldType.FirstName)
                        },
                        value = state.value.firstName,
                        onValueChange = {
                            onUpdateFirstName(it)
                        },
                        label = stringResource(MR.strings.checkins_device_selection_first_name),
                        hint = stringResource(MR.strings.checkins_device_selection_first_name_hint),
                    )
                }

                VerticalSpace(16.dp)

                Column(Modifier.width(134.dp).fillMaxHeight()) {
                    //Last Name Field
                    ThemeTextField(
                        modifier = Modifier.onFocusChanged {
                            // Same focus reporting as the first name field, tagged LastName.
                            onCustomerFieldFocusUpdate(it.isFocused, CustomerFieldType.LastName)
                        },
                        value = state.value.lastName,
                        onValueChange = {
                            onUpdateLastName(it)
                        },
                        label = stringResource(MR.strings.checkins_device_selection_last_name),
                        hint = stringResource(MR.strings.checkins_device_selection_last_name_hint),
                    )
                }
            }
        }
    }
}
