package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun PatternCodeComposable(devicePassword: String, inputMode: Boolean, onChange: (String) -> Unit) {
    val numbersList = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9)
    // Taps are kept only in this remembered list. It survives recomposition but starts empty again
    // whenever the composable re-enters composition.
    val points = remember {
        mutableStateListOf<Int>()
    }
    val textColor = CheckInTintColor
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.padding(top = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {

            // The rows take the list in thirds, 1–3, 4–6 and 7–9, so the digits read like a keypad
            // from top left to bottom right. Clicks are accepted only while inputMode is true.
            numbersList.slice(0..2).forEach { number ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.clickable(
                        enabled = inputMode,
                        onClick = {
                            // A tap on the number that was just added does not add it again
                            val previousNumber = points.lastOrNull()
                            when {
                                // The first tap is always added, since the list starts empty. Only
                                // an immediate repeat is skipped, so a number can come back later:
                                // taps 1, 2, 1 give "1-2-1".
                                previousNumber == null || previousNumber != number -> {
                                    points.add(number)
                                    // Every accepted tap reports the whole sequence, not just the
                                    // new number. Taps 3, 5, 7 report "3", then "3-5", then
                                    // "3-5-7".
                                    onChange(points.joinToString("-"))
                                }
                                else -> {}
                            }
                        }
                    )
                ) {
                    Text(text = "$number", color = textColor, fontSize = 13.sp)
                }
            }
        }
        Row(
            modifier = Modifier.padding(vertical = 44.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            numbersList.slice(3..5).forEach { number ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.clickable(
                        enabled = inputMode,
                        onClick = {
                            // A tap on the number that was just added does not add it again
                            val previousNumber = points.lastOrNull()
                            when {
                                previousNumber == null || previousNumber != number -> {
                                    points.add(number)
                                    onChange(points.joinToString("-"))
                                }
                                else -> {}
                            }
                        }
                    )
                ) {
                    Text(text = "$number", color = textColor, fontSize = 13.sp)
                }
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            numbersList.slice(6..8).forEach { number ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.clickable(
                        enabled = inputMode,
                        onClick = {
                            // A tap on the number that was just added does not add it again
                            val previousNumber = points.lastOrNull()
                            when {
                                previousNumber == null || previousNumber != number -> {
                                    points.add(number)
                                    onChange(points.joinToString("-"))
                                }
                                else -> {}
                            }
                        }
                    )
                ) {
                    Text(text = "$number", color = textColor, fontSize = 13.sp)
                }
            }
        }
    }
}


@Composable
private fun checkInManualTestFormDeviceColorAndLocationComposable(
    location: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>,
    issuesFocus: FocusRequester? = null
) {
    val locationIsFocused = remember { mutableStateOf(false) }

    // Each edit passes on a copy of manualTest with only location replaced. With a null model,
    // nothing receives the edit.
    ManualFormCustomTextField(
        value = location,
        label = stringResource(MR.strings.checkins_device_manual_bin_location),
        singleLine = false,
        maxLines = 6,
        onFocusChanged = { locationIsFocused.value = it },
        onValueChange = { model?.onTestChange(manualTest.copy(location = it)) }
    )
}

@Composable
private fun checkInManualTestFormMainProblemComposable(
    value: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Tracks this field's focus so the label above is drawn in the focused color and semi-bold
    // only while the field has focus.
    val isFocused = remember { mutableStateOf(false) }
    Column {
        Text(
            text = "${stringResource(MR.strings.checkins_test_manual_main_problem)}:",
            color = if (isFocused.value) MaterialTheme.colors.focused else Color.Unspecified,
            fontWeight = if (isFocused.value) FontWeight.SemiBold else FontWeight.Normal,
            fontSize = checkInManualTestFormLabelsSize.sp
        )

        // Each edit passes on a copy of manualTest with only mainProblem replaced. With a null
        // model, nothing receives the edit.
        OutlinedTextField(
            enabled = enabled,
            value = value,
            onValueChange = { model?.onTestChange(manualTest.copy(mainProblem = it)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
            modifier = Modifier
                .padding(bottom = 8.dp)
                .background(Color.Transparent)
                .onFocusChanged { isFocused.value = it.isFocused },
            textStyle = TextStyle(fontSize = 13.sp)
        )
    }
}

@Composable
private fun checkInManualTestFormLiquidsAndRepairedAndCrackedComposable(
    wasDeviceInContactWithLiquids: String,
    wasDevicePreviouslyRepaired: String,
    backGlassCracked: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?
) {
    // Both option groups here, and the segmented control below, each pass on a copy of manualTest
    // that changes only their own field. A null model drops the selection.
    ManualFormRowWithHeaderCell(
        listOf(1, 1),
        listOf(
            stringResource(MR.strings.checkins_liquid_damage_options) to ManualFormCustomTypeUIIntParameters(
                options = listOf(ManualFormCustomTypeUIOption("חשוד")),
                selectedOption = wasDeviceInContactWithLiquids,
                onOptionSelected = {
                    model?.onTestChange(
                        manualTest.copy(
                            wasDeviceInContactWithLiquids = it
                        )
                    )
                },
                verticallyStretched = false,
                isEnabled = enabled
            ),
            stringResource(MR.strings.checkins_repaired_options) to ManualFormCustomTypeUIIntParameters(
                options = listOf(ManualFormCustomTypeUIOption("חשוד")),
                selectedOption = wasDevicePreviouslyRepaired,
                onOptionSelected = {
                    model?.onTestChange(
                        manualTest.copy(
                            wasDevicePreviouslyRepaired = it
                        )
                    )
                },
                verticallyStretched = false,
                isEnabled = enabled
            )
        ),
        rowArrangement = Arrangement.SpaceEvenly,
        rowModifier = Modifier
            .height(30.dp)
            .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
    )
    Spacer(modifier = Modifier.height(8.dp))
    ManualFormSegmentedButtons(
        parameters = ManualFormCustomTypeUIIntParameters(
            options = listOf(ManualFormCustomTypeUIOption("חשוד")),
            selectedOption = backGlassCracked,
            onOptionSelected = { model?.onTestChange(manualTest.copy(backGlassCracked = it)) },
            verticallyStretched = false,
            label = stringResource(MR.strings.checkins_back_glass_cracked),
            isEnabled = enabled
        )
    ) {}
}
