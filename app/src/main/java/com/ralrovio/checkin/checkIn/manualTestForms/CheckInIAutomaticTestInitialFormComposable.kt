/*
 * Two entry composables, one for the iPhone model and one for the Android model, read their
 * component's state and pass the same fields and callbacks to one private InitialForm. InitialForm
 * keeps no state of its own: each answer builds a copy of the DeviceCheckIn and hands it to
 * onFormChange, and the model's next state recomposes the form. The power-on answer is kept as the
 * text "Yes" or "No", while the later answers are nullable Booleans, where null means not yet
 * answered.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.compose.stringResource

// The initial form asked before an iPhone or Android phone is tested automatically: does it power
// on, then (when it does) password, issues, liquids, previous repair, factory reset and accessories.

@Composable
fun CheckInIAutomaticTestInitialFormComposable(model: CheckInIAutomaticTestInitialFormComponent.Model) {
    // subscribeAsState turns the Decompose value into Compose state, so every new state from the
    // model redraws the whole form.
    val state by model.state.subscribeAsState()
    InitialForm(state.checkIn, state.deviceAccessories, state.allowSaveTest, model::onFormChange, model::onOptionChange, model::onBack, model::onContinue)
}

/**
 * The Android form differs only in its model type; both pass allowSaveTest as the Continue switch.
 */
@Composable
fun CheckInIAutomaticTestAndroidInitialFormComposable(model: CheckInIAutomaticTestAndroidInitialFormComponent.Model) {
    val state by model.state.subscribeAsState()
    InitialForm(state.checkIn, state.deviceAccessories, state.allowSaveTest, model::onFormChange, model::onOptionChange, model::onBack, model::onContinue)
}

@Composable
private fun InitialForm(
    checkIn: DeviceCheckIn,
    accessories: List<String>,
    allowContinue: Boolean,
    onFormChange: (DeviceCheckIn) -> Unit,
    onOptionChange: (String, Boolean, List<String>) -> Unit,
    onBack: () -> Unit,
    onContinue: () -> Unit,
) {
    val yes = stringResource(MR.strings.checkins_device_manual_form_yes)
    val no = stringResource(MR.strings.checkins_device_manual_form_no)
    // A local composable with one button each for yes and no; the tick goes on the button whose
    // value equals answer, so a null answer ticks neither.
    @Composable
    fun Question(label: StringResource, answer: Boolean?, onAnswer: (Boolean) -> Unit) = Row(Modifier.padding(vertical = 4.dp)) {
        Text(stringResource(label), Modifier.padding(end = 16.dp))
        listOf(true to yes, false to no).forEach { (value, text) ->
            OutlinedButton(onClick = { onAnswer(value) }, modifier = Modifier.padding(end = 8.dp)) { Text(if (answer == value) "✓ $text" else text) }
        }
    }
    Column(Modifier.fillMaxSize().padding(40.dp)) {
        // The weighted, scrolling column takes the height left over, which keeps the Back and
        // Continue row at the bottom however long the questions grow.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // The string is mapped to a tri-state: empty gives null (nothing ticked), "Yes" gives
            // true, and any other text, such as "No", gives false.
            Question(MR.strings.checkins_device_manual_form_can_you_test_device, checkIn.doesDevicePowerOn.takeIf { it.isNotEmpty() }?.let { it == "Yes" }) {
                onFormChange(checkIn.copy(doesDevicePowerOn = if (it) "Yes" else "No"))
            }
            // The later questions show only when the text is exactly "Yes". Answering No hides
            // them but keeps their values in the checkIn.
            if (checkIn.doesDevicePowerOn == "Yes") {
                OutlinedTextField(
                    value = checkIn.devicePassword, onValueChange = { onFormChange(checkIn.copy(devicePassword = it)) },
                    label = { Text(stringResource(MR.strings.checkins_device_manual_password_na)) }, singleLine = true,
                )
                OutlinedTextField(
                    value = checkIn.issuesList, onValueChange = { onFormChange(checkIn.copy(issuesList = it)) },
                    label = { Text(stringResource(MR.strings.checkins_device_manual_list_all_issues)) }, modifier = Modifier.fillMaxWidth(0.6f),
                )
                Question(MR.strings.checkins_device_manual_has_the_device_made_contact_with_liquids, checkIn.wasDeviceInContactWithLiquids) {
                    onFormChange(checkIn.copy(wasDeviceInContactWithLiquids = it))
                }
                Question(MR.strings.checkins_device_manual_was_the_device_previously_repaired, checkIn.wasDevicePreviouslyRepaired) {
                    onFormChange(checkIn.copy(wasDevicePreviouslyRepaired = it))
                }
                Question(MR.strings.checkins_device_manual_factory_reset, checkIn.canFactoryReset) { onFormChange(checkIn.copy(canFactoryReset = it)) }
                // The ids are fixed English keys matched against accessories, while the texts are
                // the localized labels, so a language change does not lose the ticks.
                val options = listOf(
                    StringItem("Charger", stringResource(MR.strings.checkins_device_manual_charger)),
                    StringItem("Case", stringResource(MR.strings.checkins_device_manual_case)),
                    StringItem("SIM Card", stringResource(MR.strings.checkins_device_manual_sim)),
                )
                Row(Modifier.padding(vertical = 4.dp)) {
                    Text(stringResource(MR.strings.checkins_device_manual_accessories_left), Modifier.padding(end = 16.dp))
                    // Each button passes its own id, false and the ids of all three options to
                    // onOptionChange; the model decides how the accessories list changes.
                    options.forEach { option ->
                        OutlinedButton(onClick = { onOptionChange(option.id, false, options.map { it.id }) }, modifier = Modifier.padding(end = 8.dp)) {
                            Text(if (option.id in accessories) "✓ ${option.text}" else option.text)
                        }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            OutlinedButton(onClick = onBack) { Text(stringResource(MR.strings.back)) }
            // Continue is enabled only while allowContinue is true; Back is always enabled.
            ThemeButton(text = stringResource(MR.strings.checkins_device_info_continue), enabled = allowContinue, onClick = onContinue)
        }
    }
}
