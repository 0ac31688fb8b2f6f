/*
 * Renders each question of the manual device test form as Compose content. No section keeps form
 * state: the value shown always comes from the CheckInManualTest passed in. An edit builds a copy
 * with one field changed and passes it to the null-safe change extension, so with a null model
 * edits are dropped. TestField, Choices, YesNo and PickList are shared by the sections. Sections
 * that need lookup or catalogue results (IMEI status, brands, models, colours) subscribe to
 * model.state, so they recompose when those lists change.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest.CheckInManualTest
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.compose.stringResource

// The section contents the builders of the manual test form place in their cards.
// Every edit goes back through the component model (onTestChange and the brand/model/IMEI events).

private fun CheckInManualTestFormComponent.Model?.change(test: CheckInManualTest) { this?.onTestChange(test) }

/**
 * A null value shows as empty text. Multi-line fields start 3 lines tall. The focus modifier is
 * added only when a requester is given. Typed text appears only after the model stores the new
 * test and the section recomposes, because onChange just forwards the text.
 */
@Composable
private fun TestField(
    label: StringResource,
    value: String?,
    enabled: Boolean,
    focusRequester: FocusRequester? = null,
    singleLine: Boolean = true,
    trailing: @Composable (() -> Unit)? = null,
    onChange: (String) -> Unit,
) = OutlinedTextField(
    value = value.orEmpty(),
    onValueChange = onChange,
    label = { Text(stringResource(label)) },
    enabled = enabled,
    singleLine = singleLine,
    minLines = if (singleLine) 1 else 3,
    trailingIcon = trailing,
    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
)

// A titled row of answers; the picked one is marked. The stored value is the answer's id.
@Composable
private fun Choices(label: String, options: List<StringItem>, enabled: Boolean, isSelected: (String) -> Boolean, onPick: (String) -> Unit) {
    // Each option is one button in a single Row with no wrapping, so long lists run off the edge.
    // isSelected decides the marks, so the caller controls whether one or several options look
    // picked.
    Column(Modifier.padding(vertical = 4.dp)) {
        Text(label)
        Row(verticalAlignment = Alignment.CenterVertically) {
            options.forEach { option ->
                OutlinedButton(onClick = { onPick(option.id) }, enabled = enabled, modifier = Modifier.padding(end = 8.dp)) {
                    // A Check icon comes before the text of each option whose id isSelected
                    // accepts.
                    if (isSelected(option.id)) Icon(Icons.Default.Check, contentDescription = null)
                    Text(option.text)
                }
            }
        }
    }
}

/**
 * The stored answers are the fixed ids "Yes" and "No", not the translated labels, so saved values
 * do not depend on the app language. A null value reaches the selector as an empty string.
 */
@Composable
private fun YesNo(label: StringResource, value: String?, enabled: Boolean, onChange: (String) -> Unit) = CheckInManualTestFormButtonSelector(
    value = value.orEmpty(),
    title = stringResource(label),
    firstRow = listOf(
        StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes)),
        StringItem("No", stringResource(MR.strings.checkins_device_manual_form_no)),
    ),
    enabled = enabled,
    onDeviceChange = onChange,
)

@Composable
private fun PickList(items: List<String>, onPick: (String) -> Unit) {
    // An empty list emits nothing, so no empty 150 dp box is left in the form.
    if (items.isEmpty()) return
    // The list is at most 150 dp tall and scrolls past that.
    LazyColumn(Modifier.heightIn(max = 150.dp).fillMaxWidth()) {
        // clickable comes before padding, so the 8 dp padding around each name also responds to
        // taps.
        items(items) { Text(it, Modifier.fillMaxWidth().clickable { onPick(it) }.padding(8.dp)) }
    }
}

/**
 * A light grey horizontal divider with 8 dp above and below.
 */
@Composable
fun CheckInFormScrollBar() = Divider(modifier = Modifier.padding(vertical = 8.dp), color = Color(0xFFE0E0E0))

/**
 * Yes/No answer stored in canDeviceTurnedOn. ManualTestFormCanYouTestDeviceOptions writes the same
 * field, so both on one screen would share one value.
 */
@Composable
fun ManualTestFormDeviceTurnedOnContent(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) =
    YesNo(MR.strings.checkins_device_manual_form_can_you_test_device, manualTest.canDeviceTurnedOn, enabled) {
        // The id "Yes" or "No" is written, not the shown label.
        model.change(manualTest.copy(canDeviceTurnedOn = it))
    }

// "Yes" or one of the reasons the device cannot be tested.
@Composable
fun ManualTestFormCanYouTestDeviceOptions(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    isFocused: MutableState<Boolean>,
    model: CheckInManualTestFormComponent.Model?,
    options: List<StringItem>,
) = CheckInManualTestFormButtonSelector(
    value = manualTest.canDeviceTurnedOn.orEmpty(),
    title = stringResource(MR.strings.checkins_device_manual_form_can_you_test_device),
    firstRow = listOf(StringItem("Yes", stringResource(MR.strings.checkins_device_manual_form_yes))) + options,
    enabled = enabled,
    onFocus = { isFocused.value = it },
    onDeviceChange = { model.change(manualTest.copy(canDeviceTurnedOn = it)) },
)

// More details, asked once a reason other than "Yes" is picked.
@Composable
fun ManualTestFormCanYouTestDeviceDetails(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester,
    model: CheckInManualTestFormComponent.Model?,
    isFocused: MutableState<Boolean>,
) {
    // Hidden while there is no answer or the answer is "Yes"; any other id shows it. Switching
    // back to "Yes" only hides the field, and moreDetailsIssue keeps its text.
    if (manualTest.canDeviceTurnedOn == null || manualTest.canDeviceTurnedOn == "Yes") return
    // Multi-line, so it starts 3 lines tall.
    TestField(MR.strings.checkins_device_manual_more_details_screen, manualTest.moreDetailsIssue, enabled, singleLine = false) {
        model.change(manualTest.copy(moreDetailsIssue = it))
    }
}

/**
 * Passes the password and location explicitly along with the whole test, so the shared composable
 * gets the current values of both.
 */
@Composable
fun ManualTestFormPasswordAndLocationContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
) = checkInManualTestFormPasswordAndLocationComposable(manualTest.devicePassword, manualTest.location, manualTest, enabled, passwordFocus, model)

/**
 * passwordFocus.value is read during composition, so a new requester put into the state is used
 * after the next recomposition.
 */
@Composable
fun getManualTestFormPasswordTypeContent(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
) = TestField(MR.strings.checkins_device_manual_password_na, manualTest.devicePassword, enabled, passwordFocus.value) {
    model.change(manualTest.copy(devicePassword = it))
}

@Composable
fun getManualTestFormDisplayUnlockTypeContent() = Spacer(Modifier.height(8.dp))

@Composable
fun getManualTestFormDeviceLocationContent() = Spacer(Modifier.height(8.dp))

@Composable
fun getManualTestFormCameraPrivacyShutterContent() = Spacer(Modifier.height(8.dp))

@Composable
fun getManualTestFormRepairedAtSmartPhoneContent() = Spacer(Modifier.height(8.dp))

@Composable
fun getManualTestFormRepairedAtOtherDeviceContent() = Spacer(Modifier.height(8.dp))

@Composable
fun getManualTestFormSerialNumberAndVinContent() = Spacer(Modifier.height(8.dp))

@Composable
fun getManualTestFormAccessoriesLeftV2ContentB(manualTest: CheckInManualTest) = Spacer(Modifier.height(8.dp))

/**
 * Passes the colours on unchanged. An empty list falls back to the colours in the model's state
 * (see the colour selector).
 */
@Composable
fun getManualTestFormDeviceColor(
    manualTest: CheckInManualTest,
    colors: List<String>,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    model: CheckInManualTestFormComponent.Model?,
) = getManualTestFormColorSelector(manualTest, enabled, model, colors, nextFieldFocused)

/**
 * Free text stored in deviceMainProblem, shown as a multi-line field.
 */
@Composable
fun getManualTestFormMainProblemContent(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) =
    TestField(MR.strings.checkins_test_manual_main_problem, manualTest.deviceMainProblem, enabled, singleLine = false) {
        model.change(manualTest.copy(deviceMainProblem = it))
    }

// Liquids, previous repair and (A only) cracked back glass, each a Yes/No question.
@Composable
fun getManualTestFormLiquidsAndRepairedAndCrackedContentA(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) =
    Column {
        // Variant B's liquids and previous-repair questions come first, then the back glass
        // question.
        getManualTestFormLiquidsAndRepairedAndCrackedContentB(manualTest, enabled, model)
        // Stored in backGlassCracked as "Yes" or "No".
        YesNo(MR.strings.checkins_device_manual_form_back_glass_cracked, manualTest.backGlassCracked, enabled) {
            model.change(manualTest.copy(backGlassCracked = it))
        }
    }

@Composable
fun getManualTestFormLiquidsAndRepairedAndCrackedContentB(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) =
    Column {
        // Each answer writes its own field. The other answers are kept because each copy starts
        // from the current manualTest.
        YesNo(MR.strings.checkins_device_manual_has_the_device_made_contact_with_liquids, manualTest.wasDeviceInContactWithLiquids, enabled) {
            model.change(manualTest.copy(wasDeviceInContactWithLiquids = it))
        }
        YesNo(MR.strings.checkins_device_manual_was_the_device_previously_repaired, manualTest.wasDevicePreviouslyRepaired, enabled) {
            model.change(manualTest.copy(wasDevicePreviouslyRepaired = it))
        }
    }

/**
 * The same as the V2 A content, without a focus requester.
 */
@Composable
fun getManualTestFormAccessoriesLeftContent(
    options: List<String>?,
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
) = getManualTestFormAccessoriesLeftV2ContentA(options, manualTest, enabled, null, model)

// Accessories left with the device (several may be picked) and the additional accessories text.
@Composable
fun getManualTestFormAccessoriesLeftV2ContentA(
    options: List<String>?,
    manualTest: CheckInManualTest,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    model: CheckInManualTestFormComponent.Model?,
) = Column {
    // Ids are fixed English strings and labels are localized, so stored choices do not depend on
    // the language.
    val all = listOf(
        StringItem("Charger", stringResource(MR.strings.checkins_device_manual_charger)),
        StringItem("Case", stringResource(MR.strings.checkins_device_manual_case)),
        StringItem("SIM Card", stringResource(MR.strings.checkins_device_manual_sim)),
    )
    // A null list marks nothing. The marks come from the options the caller passes, not from
    // manualTest.
    val picked = options.orEmpty()
    Choices(stringResource(MR.strings.checkins_device_manual_form_accessories_left), all, enabled, { it in picked }) {
        // Sends the tapped id, false and the ids of all three accessories. The model then decides
        // the new picked list, and the caller passes it back as options.
        model?.onOptionChange(it, false, all.map { item -> item.id })
    }
    // Free text for other accessories, stored in areThereAccessoriesLeft.
    TestField(MR.strings.checkins_device_manual_additional_accessories, manualTest.areThereAccessoriesLeft, enabled) {
        model.change(manualTest.copy(areThereAccessoriesLeft = it))
    }
}

// IMEI with the GSM lookup; a verified IMEI shows its status.
@Composable
fun getManualTestFormImei(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
) {
    // state is null when model is null. Then the status line below never shows.
    val state = model?.state?.subscribeAsState()?.value
    // The search button works only while the field is enabled and the IMEI is not blank. It looks
    // up the IMEI stored in manualTest.
    TestField(MR.strings.checkins_device_manual_imei_sn, manualTest.deviceImei, enabled, imeiFocus.value, trailing = {
        IconButton(onClick = { model?.onRunImei(manualTest.deviceImei) }, enabled = enabled && manualTest.deviceImei.isNotBlank()) {
            Icon(Icons.Default.Search, contentDescription = null)
        }
    }) { model.change(manualTest.copy(deviceImei = it)) }
    // The status text shows only when imeiVerified is true. False or a missing state shows
    // nothing.
    if (state?.imeiVerified == true) Text(state.imeiStatus)
}

/**
 * Writes deviceId, not deviceImei.
 */
@Composable
fun getManualTestFormImeiIccid(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) =
    TestField(MR.strings.checkins_device_manual_serial_number, manualTest.deviceId, enabled) { model.change(manualTest.copy(deviceId = it)) }

/**
 * Writes deviceImei, the same field as the IMEI section, so on one screen both show one value.
 */
@Composable
fun getManualTestFormSerial(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
) = TestField(MR.strings.checkins_device_manual_serial_number, manualTest.deviceImei, enabled, imeiFocus.value) {
    model.change(manualTest.copy(deviceImei = it))
}

/**
 * Exactly the serial field, with the same field and focus.
 */
@Composable
fun getManualTestFormSerialOptional(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    imeiFocus: MutableState<FocusRequester?>,
    model: CheckInManualTestFormComponent.Model?,
) = getManualTestFormSerial(manualTest, enabled, imeiFocus, model)

// Brand and model typed with the catalogue's matches listed below each field.
@Composable
fun getManualTestFormBrandAndModelAllDevices(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) {
    // With no model (and so no state), this falls back to plain brand and model fields without
    // suggestions.
    val state = model?.state?.subscribeAsState()?.value ?: return getManualTestFormBrandAndModelOthers(manualTest, enabled, model)
    // Each keystroke stores the text and then filters the brand list with it.
    TestField(MR.strings.checkins_device_manual_device_brand, manualTest.deviceManufacturer, enabled) {
        model.change(manualTest.copy(deviceManufacturer = it))
        model.onBrandFilter(it)
    }
    // Suggestions stay while editing and no brand name equals the typed text. For example, typing
    // "Sam" lists the filtered brands; picking "Samsung" makes the names equal, and the list
    // hides.
    if (enabled && state.deviceBrands.none { it.name == manualTest.deviceManufacturer }) {
        PickList(state.deviceBrands.map { it.name }) { name ->
            val brand = state.deviceBrands.first { it.name == name }
            // The brand is set first. The stored model is then cleared so the previous brand's
            // model is not kept, the filter is reset, and the new brand's models are loaded.
            model.setBrand(brand)
            model.change(manualTest.copy(deviceManufacturer = brand.name, deviceModel = ""))
            model.onClearFilter()
            model.setDeviceModels(brand)
        }
    }
    // Each keystroke stores the model text and then filters the model list with it.
    TestField(MR.strings.checkins_device_manual_device_model, manualTest.deviceModel, enabled) {
        model.change(manualTest.copy(deviceModel = it))
        model.onModelFilter(it)
    }
    // Hidden once the typed model equals a listed model name, or while the form is disabled.
    if (enabled && state.deviceModels.none { it.name == manualTest.deviceModel }) {
        PickList(state.deviceModels.map { it.name }) { name ->
            val deviceModel = state.deviceModels.first { it.name == name }
            // Only deviceModel is written; the brand set earlier stays.
            model.change(manualTest.copy(deviceModel = deviceModel.name))
            // The model's colours become the colour options, with each colour's name used as both
            // id and text.
            model.setDeviceColors(deviceModel.colors.map { StringItem(it, it) })
        }
    }
}

/**
 * Plain free-text brand and model fields, with no catalogue lookup.
 */
@Composable
fun getManualTestFormBrandAndModelOthers(manualTest: CheckInManualTest, enabled: Boolean, model: CheckInManualTestFormComponent.Model?) = Column {
    TestField(MR.strings.checkins_device_manual_device_brand, manualTest.deviceManufacturer, enabled) { model.change(manualTest.copy(deviceManufacturer = it)) }
    TestField(MR.strings.checkins_device_manual_device_model, manualTest.deviceModel, enabled) { model.change(manualTest.copy(deviceModel = it)) }
}

// The colours offered: the given ones, else the model's (set from the picked device model).
@Composable
fun getManualTestFormColorSelector(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    colors: List<String>?,
    nextFieldFocused: FocusRequester?,
) {
    val state = model?.state?.subscribeAsState()?.value
    // A non-empty colors list wins. Null or empty falls back to state.deviceColors, and then to no
    // options. For example, colors ["Black"] gives one option, Black, and colors [] uses the
    // model's colours.
    val options = colors?.takeIf { it.isNotEmpty() }?.map { StringItem(it, it) } ?: state?.deviceColors.orEmpty()
    // Exactly one option is marked: the one whose id equals deviceColor.
    Choices(stringResource(MR.strings.checkins_device_manual_device_color), options, enabled, { it == manualTest.deviceColor }) {
        model.change(manualTest.copy(deviceColor = it))
        // After a pick, focus moves to the next field if a requester was given.
        nextFieldFocused?.requestFocus()
    }
}

/**
 * A multi-line list of issues stored in deviceIssues. It can be focused through issuesFocus.value.
 */
@Composable
fun getManualTestFormIssuesSelector(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    issuesFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
) = TestField(MR.strings.checkins_device_manual_list_all_issues, manualTest.deviceIssues, enabled, issuesFocus.value, singleLine = false) {
    model.change(manualTest.copy(deviceIssues = it))
}

/**
 * Multi-line free text stored in comments.
 */
@Composable
fun getManualTestFormCommentsField(
    manualTest: CheckInManualTest,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    nextFieldFocused: FocusRequester?,
) = TestField(MR.strings.checkins_device_manual_additional_comments, manualTest.comments, enabled, singleLine = false) {
    model.change(manualTest.copy(comments = it))
}
