package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

// Text field contents for the battery, brand and model inputs of the manual test form,
// together with their focus and value-change handlers.
fun batteryFieldContent(
    battery: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    batteryIsFocused: MutableState<Boolean>
): @Composable (() -> Unit) {
    // The returned lambda runs inside the caller's composition, so the label lookup and the
    // remember calls happen there, not when this function is called.
    return {
        // Only the first character is capitalised, e.g. "percentage" becomes "Percentage"; the
        // rest keeps its case and an empty string stays empty.
        val batteryLabel = stringResource(MR.strings.checkins_device_manual_percentage).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

        // The focus handler is remembered without keys, so it keeps writing to the state object
        // passed on first composition.
        ManualFormCustomTextField(
            value = battery,
            label = batteryLabel,
            disabled = !enabled,
            onFocusChange = remember { { batteryIsFocused.value = it } },
            onValueChange = remember(model, manualTest) {
                {
                    // Keyed on manualTest so each edit copies the latest test; with a null model
                    // the edit is dropped and the field keeps the passed value.
                    model?.onTestChange(
                        manualTest.copy(
                            battery = it
                        )
                    )
                }
            }
        )
    }
}

fun brandFieldContent(
    brand: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    brandIsFocused: MutableState<Boolean>
): @Composable (() -> Unit) {
    return {
        val brand_label = stringResource(MR.strings.checkins_device_manual_device_brand).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

        ManualFormCustomTextField(
            value = brand,
            label = brand_label,
            disabled = !enabled,
            onFocusChange = remember { { brandIsFocused.value = it } },
            onValueChange = remember(model, manualTest) {
                {
                    // Only brand is replaced; every other field comes from the current manualTest.
                    model?.onTestChange(
                        manualTest.copy(
                            brand = it
                        )
                    )
                }
            }
        )

    }
}

fun modelFieldContent(
    deviceModel: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    modelIsFocused: MutableState<Boolean>,
    fakeColor: String
): @Composable (() -> Unit) {
    return {
        val model_label = stringResource(MR.strings.checkins_device_manual_device_model).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase() else it.toString()
        }

        ManualFormCustomTextField(
            value = deviceModel,
            label = model_label,
            disabled = !enabled,
            onFocusChange = remember { { modelIsFocused.value = it } },
            // The color is set together with the model on every change.
            onValueChange = remember(
                model,
                manualTest
            ) {
                {
                    // fakeColor is not a remember key, so a new fakeColor reaches the copy only
                    // after model or manualTest changes.
                    model?.onTestChange(
                        manualTest.copy(
                            deviceModel = it,
                            color = fakeColor
                        )
                    )
                }
            }
        )
    }
}
