/*
 * Draws the vendor form's back and save row and a standalone back button, both as extensions of
 * AnimatedVisibilityScope, driven by a DiagnosticBatchInformationComponent model and state. The
 * caller owns a MutableState<Boolean> hover flag, and both composables set it on pointer enter and
 * exit. The back click in the row acts only while that flag is true. Clicks go to the model, which
 * holds all effects; these functions only read state to pick the branch and to enable the save
 * button.
 */
package com.ralrovio.checkin.diagnostic.batch

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.debouncedClick
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

// Row with the back button and the save button of the vendor form.
@Composable
internal fun AnimatedVisibilityScope.DiagnosticBatchInformationContent(
    model: DiagnosticBatchInformationComponent.Model,
    stateDelegate: State<DiagnosticBatchInformationComponent.State>,
    backIsFocusedDelegate: MutableState<Boolean>
) {
    // Reads through these delegates go to the State objects, so the click lambda sees the vendorId
    // and hover flag as they are at click time, not as they were in this composition.
    val state by stateDelegate
    var backIsFocused by backIsFocusedDelegate

    Box {
        // SpaceBetween keeps the back column at the start and the save column at the end for any
        // row width.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.width(132.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The click lambda is remembered per stateDelegate and model instance, so
                // recomposition reuses it instead of building a new lambda each time.
                NoBorderButton(
                    text = stringResource(MR.strings.checkins_back).uppercase(),
                    onClick = remember(stateDelegate, model) { {
                        // The back action only reacts while the pointer is over the button.
                        if (backIsFocused) {
                            // A vendorId of zero or below takes the extra branch. With 0, the
                            // model gets onChangeVendor and then setVendorFormState(false); with
                            // 5, only setVendorFormState(false) runs.
                            if (state.vendorId <= 0)
                                model.onChangeVendor()
                            model.setVendorFormState(false)
                        }
                    } },
                    customColors = CustomColors(
                        background = Color.White,
                        textColor = Color(0xFF434343),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 26.sp
                    ),
                    modifier = Modifier
                        .onPointerEvent(PointerEventType.Enter) { backIsFocused = true }
                        .onPointerEvent(PointerEventType.Exit) { backIsFocused = false }
                )
            }

            Column(
                modifier = Modifier.width(107.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The save action is wrapped in debouncedClick, and the button stays disabled
                // while state.enableSaveVendor is false.
                ThemeButton(
                    onClick = debouncedClick { model.onSaveVendor() },
                    text = stringResource(MR.strings.checkins_device_selection_save),
                    enabled = state.enableSaveVendor
                )
            }
        }
    }
}

// Animated back button: a top-left box with a fixed-width column that shows the
// uppercase back label as a borderless button, which reacts to pointer enter and
// exit and to clicks.
@Composable
internal fun AnimatedVisibilityScope.BatchBackButton(
    backIsFocused: MutableState<Boolean>,
    model: DiagnosticBatchInformationComponent.Model,
    state: State<DiagnosticBatchInformationComponent.State>
) {
    // Unlike the row's back button, this one sits alone at the top start with inverted colours:
    // white text on the dark grey that the row uses for its text.
    Box(contentAlignment = Alignment.TopStart) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column(
                modifier = Modifier
                    .width(132.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ){
                // The click hands the model, the hover flag and the state holder to
                // handleBackPress, so this composable makes no hover check of its own.
                NoBorderButton(
                    modifier = Modifier
                        .onPointerEvent(PointerEventType.Enter) {
                            // Enter sets the flag and Exit clears it, so it is true only while the
                            // pointer is inside the button, and the caller's MutableState sees the
                            // change.
                            backIsFocused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            backIsFocused.value = false
                        },
                    text = stringResource(MR.strings.checkins_back).uppercase(),
                    colors = CustomColors(
                        textColor = Color.White,
                        background = Color(0xFF434343),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 26.sp,
                    ),
                    onClick = { handleBackPress(model, backIsFocused, state) }
                )
            }
        }
    }
}
