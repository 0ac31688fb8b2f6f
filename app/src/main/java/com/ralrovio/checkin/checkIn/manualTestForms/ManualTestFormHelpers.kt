/*
 * Gathers the small pieces the manual test form's composables share: handlers that write into
 * MutableState holders owned by the caller, extension functions on the component model that copy a
 * manual test with one field replaced and hand it to onTestChange, and
 * CheckInManualTestFormButtonSelector overloads that rename their parameters and forward them by
 * name (value, title, firstRow, onDeviceChange and others). None of the handlers keep state of
 * their own; every change lands in state the caller passed in, so whatever reads that state
 * recomposes. The password, location, IMEI and battery inputs all render through one private
 * BasicTextField wrapper, SurfaceField. Model writers either copy a manual test the caller passes
 * or read state.value.deviceManualTestDetail at call time, and that choice decides which snapshot
 * the untouched fields come from.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.material.Colors
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import dev.icerock.moko.resources.compose.stringResource
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextField
import com.adcentral.localization.MR
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.focus.FocusState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.Icons
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Helpers the manual test form composables (CheckInManualTestFormComposable*.kt) call: the focus and
// selection handlers of the button selector, its "Other" content and the password/location inputs.

/** Background of a focused or hovered selection button, and of an idle one. */
internal val blueColor = Color(0xFFEBEDFF)
/**
 * Idle background of a multiple-selection button. The hover-exit handler restores it when the
 * pointer leaves a button that is not focused, and the focus handler sets it whenever focus is
 * lost.
 */
internal val whiteGrey = Color(0xFFEFEFEF)

/** Sets the manual test's location through the component. */
fun CheckInManualTestFormComponent.Model.setLocation(location: String) =
    onTestChange(state.value.deviceManualTestDetail.copy(location = location))

/** A selection button for [item], marked while [value] is its id; pressing it hands the id to [onSelected]. */
@Composable
fun ButtonSelection(
    item: StringItem,
    value: String,
    enabled: Boolean,
    onSelected: (String) -> Unit,
    onClick: (() -> Unit)? = null,
    setFocus: Boolean = false,
    focusRequester: FocusRequester = FocusRequester(),
    onFocusChanged: ((Boolean) -> Unit)? = null,
) = ButtonSelection(
    value = item, currentValue = value, enabled = enabled, setFocus = setFocus, focusRequester = focusRequester,
    onFocus = onFocusChanged, onClick = { onSelected(it); onClick?.invoke() },
)

/**
 * Shared by every single-select focus handler below. The caller's flag is written before the
 * optional listener runs, so a listener that reads the flag already sees the new value; a null
 * listener just leaves the flag update.
 */
private fun focusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, focused: Boolean) {
    isFocused.value = focused
    onFocus?.invoke(focused)
}

/**
 * These five handlers all forward to focusChanged with the same arguments, so they behave
 * identically and differ only in name.
 */
fun onOtherFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, focused: Boolean) = focusChanged(isFocused, onFocus, focused)
fun onFirstRowFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, focused: Boolean) = focusChanged(isFocused, onFocus, focused)
fun onRightOtherFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, focused: Boolean) = focusChanged(isFocused, onFocus, focused)
fun onSecondRowFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, focused: Boolean) = focusChanged(isFocused, onFocus, focused)
fun onShownOtherFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, focused: Boolean) = focusChanged(isFocused, onFocus, focused)

/** "Other" pressed: opens (or closes) the free-text answer. */
fun onOtherSelected(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, value: String) {
    // Flips the toggle first and then derives the selection from the new toggle value: opening
    // sets the selection to value, closing sets it to an empty string. Example: toggle false,
    // value "other" gives toggle true and selection "other"; a second press gives false and "".
    toggle.value = !toggle.value
    selectedValue.value = if (toggle.value) value else ""
}

/**
 * Same behaviour as onOtherSelected; only the name differs.
 */
fun onShownOtherSelected(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, value: String) =
    onOtherSelected(toggle, selectedValue, value)

/** "Other" at the end of the first row: like [onOtherSelected], and closing it clears the answer. */
fun onRightOtherSelected(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, onDeviceChange: (String) -> Unit, value: String) {
    // Reuses onOtherSelected and then reads the toggle it has just flipped. Only a closing press
    // calls onDeviceChange, passing "", which clears the stored answer; an opening press reports
    // nothing.
    onOtherSelected(toggle, selectedValue, value)
    if (!toggle.value) onDeviceChange("")
}

/** A preset answer picked: closes "Other" and reports the answer. */
fun onSecondRowSelected(toggle: MutableState<Boolean>, selectedValue: MutableState<String>, onDeviceChange: (String) -> Unit, value: String) {
    // The toggle is forced closed rather than flipped, so picking a preset always closes an open
    // "Other", and pressing the same preset twice leaves it closed. The local selection and the
    // reported answer get the same value.
    toggle.value = false
    selectedValue.value = value
    onDeviceChange(value)
}

/** Like [onSecondRowSelected]; the button keeps the focus once the form has recomposed. */
fun onFirstRowSelected(
    toggle: MutableState<Boolean>,
    selectedValue: MutableState<String>,
    onDeviceChange: (String) -> Unit,
    coroutineScope: CoroutineScope,
    focusRequester: FocusRequester,
    value: String,
) {
    // The selection and the report happen synchronously here; only the focus request is deferred.
    onSecondRowSelected(toggle, selectedValue, onDeviceChange, value)
    // Launched in the caller's scope, so if that scope is cancelled within the delay, the focus
    // request never runs.
    coroutineScope.launch {
        // The 100 ms wait lets the state written above recompose before focus is requested. In
        // Compose, requestFocus throws an IllegalStateException when the requester is not attached
        // to any node; runCatching swallows that, so a missed request fails silently.
        delay(100)
        runCatching { focusRequester.requestFocus() }
    }
}

/** The content under an opened "Other": the preset options in button mode, else a free-text answer. */
@Composable
fun buttonSelectorContent(
    buttonMode: Boolean,
    optionsButtonMode: List<StringItem>?,
    isFocused: MutableState<Boolean>,
    moreDetailsIsFocused: Boolean,
    otherText: String?,
    otherValue: MutableState<String>,
    enabled: Boolean,
    onFocus: ((Boolean) -> Unit)?,
    onDeviceChange: (String) -> Unit,
    toggle: MutableState<Boolean>,
    nextFieldFocused: FocusRequester?,
    focusManager: FocusManager,
    otherFocusRequester: MutableState<FocusRequester>,
) {
    // In button mode the answers are preset buttons. A pick overwrites otherValue and reports it,
    // and the button whose id equals otherValue.value is shown as marked.
    if (buttonMode) {
        Row(Modifier.padding(top = 10.dp)) {
            // A null options list is treated as empty, so the row renders with no buttons instead
            // of failing.
            optionsButtonMode.orEmpty().forEach { option ->
                ButtonSelection(item = option, value = otherValue.value, enabled = enabled, onFocusChanged = { focusChanged(isFocused, onFocus, it) }, onSelected = {
                    otherValue.value = it
                    onDeviceChange(it)
                })
            }
        }
    } else {
        // Free-text mode: every edit updates otherValue and is reported at once, so the stored
        // answer tracks the field one keystroke at a time. The requester is read from
        // otherFocusRequester.value during composition, so replacing it in that state recomposes
        // the field with the new requester attached.
        OutlinedTextField(
            value = otherValue.value,
            onValueChange = {
                otherValue.value = it
                onDeviceChange(it)
            },
            placeholder = { Text(otherText.orEmpty()) },
            enabled = enabled,
            singleLine = true,
            modifier = Modifier.padding(top = 10.dp).fillMaxWidth()
                .focusRequester(otherFocusRequester.value)
                .onFocusChanged { focusChanged(isFocused, onFocus, it.isFocused) },
        )
    }
}

/**
 * Single-line, centred text input used by the password, location, IMEI and battery inputs. A focus
 * requester is attached only when one is given. Focus is recorded through hasFocus, which is also
 * true while a child node holds the focus.
 */
@Composable
private fun SurfaceField(value: String, enabled: Boolean, focusRequester: FocusRequester?, isFocused: MutableState<Boolean>, onChange: (String) -> Unit) =
    BasicTextField(
        value = value,
        onValueChange = onChange,
        enabled = enabled,
        singleLine = true,
        textStyle = TextStyle(fontSize = 15.sp, lineHeight = 18.sp, color = Color(0xFF434343), fontFamily = Roboto.regular, textAlign = TextAlign.Center),
        modifier = Modifier.fillMaxWidth().height(64.dp).padding(start = 20.dp, top = 23.dp, end = 20.dp, bottom = 20.dp)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { isFocused.value = it.hasFocus },
    )

/** The password input inside the password surface of the password-and-location row. */
@Composable
fun passwordSurfaceContent(
    password: String,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    passwordIsFocused: MutableState<Boolean>,
) = Box { SurfaceField(password, enabled, passwordFocus.value, passwordIsFocused) { model?.onTestChange(manualTest.copy(devicePassword = it)) } }

/** The asset location input inside the location surface of the password-and-location row. */
@Composable
fun locationSurfaceContent(
    location: String,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    locationIsFocused: MutableState<Boolean>,
) = Box { SurfaceField(location, true, null, locationIsFocused) { model?.onTestChange(manualTest.copy(location = it)) } }

// Answer handlers the manual test form composables call on the component model; each writes one
// field of the manual test through onTestChange (or hands on to the brand/model events).
fun CheckInManualTestFormComponent.Model.checkInManualTestFormCanDeviceTurnedOnResult(manualTest: CheckInTest.CheckInManualTest, value: String) =
    onTestChange(manualTest.copy(canDeviceTurnedOn = value))

/**
 * Copies state.value.deviceManualTestDetail rather than a passed manual test, so every other field
 * comes from the form's current detail at the moment of the call.
 */
fun CheckInManualTestFormComponent.Model.updatecanDeviceTurnedOn(manualTestId: Int, moreDetails: String) =
    onTestChange(state.value.deviceManualTestDetail.copy(moreDetailsIssue = moreDetails))

/**
 * Like the writers that follow, copies the manual test the caller passes with one field replaced,
 * so every other field comes from that instance and not from the form's current state.
 */
fun CheckInManualTestFormComponent.Model.onUpdateMainProblem(manualTestUi: CheckInTest.CheckInManualTest, mainProblem: String) =
    onTestChange(manualTestUi.copy(deviceMainProblem = mainProblem))

/**
 * Makes the same write as checkInManualTestFormLiquidsSelected further down; that one is a plain
 * function and does nothing when its model is null.
 */
fun CheckInManualTestFormComponent.Model.checkInTestWasDeviceContactWithLiquidsWithoutTextChanged(manualTest: CheckInTest.CheckInManualTest, answer: String) =
    onTestChange(manualTest.copy(wasDeviceInContactWithLiquids = answer))

/**
 * Makes the same write as checkInManualTestFormRepairedSelected, which takes a nullable model
 * instead of being an extension.
 */
fun CheckInManualTestFormComponent.Model.checkInTestWasDeviceRepairedWithoutTextChanged(manualTest: CheckInTest.CheckInManualTest, answer: String) =
    onTestChange(manualTest.copy(wasDevicePreviouslyRepaired = answer))

/**
 * Stores the answer string exactly as given; no mapping between ids and text happens here.
 */
fun CheckInManualTestFormComponent.Model.checkInTestBackGlassCrackedWithoutTextChanged(manualTest: CheckInTest.CheckInManualTest, answer: String) =
    onTestChange(manualTest.copy(backGlassCracked = answer))

/** The accessories left with the device, comma separated. */
val CheckInManualTestFormComponent.Model.sAccessoriesLeft: String
    get() = state.value.deviceManualTestDetail.areThereAccessoriesLeft

/**
 * Replaces the whole comma-separated string that sAccessoriesLeft reads back; it does not append
 * to the previous list.
 */
fun CheckInManualTestFormComponent.Model.onSelectedSAccessoriesLeft(accessories: String) =
    onTestChange(state.value.deviceManualTestDetail.copy(areThereAccessoriesLeft = accessories))

/**
 * The IMEI writer whose base is the manual test the caller passes.
 */
fun CheckInManualTestFormComponent.Model.onImeiChanged(manualTest: CheckInTest.CheckInManualTest, imei: String) =
    onTestChange(manualTest.copy(deviceImei = imei))

/**
 * Overload without a manual test: it copies the form's current detail, read when called.
 */
fun CheckInManualTestFormComponent.Model.onImeiChanged(imei: String) =
    onTestChange(state.value.deviceManualTestDetail.copy(deviceImei = imei))

/**
 * Makes the same write as the first onImeiChanged, taking its arguments in the other order.
 */
fun CheckInManualTestFormComponent.Model.imeiUpdateChange(imei: String, manualTest: CheckInTest.CheckInManualTest) =
    onTestChange(manualTest.copy(deviceImei = imei))

/** Brand picked from the catalogue: remembered, and its models loaded. */
fun CheckInManualTestFormComponent.Model.selectBrand(brand: DeviceBrand) {
    // The brand is stored before its models are requested; both calls go to the component model.
    setBrand(brand)
    setDeviceModels(brand)
}

/** Model picked from the catalogue: its colours become the colour options. */
fun CheckInManualTestFormComponent.Model.selectModel(model: DeviceModel) =
    setDeviceColors(model.colors.map { StringItem(it, it) })

/**
 * The filter text goes unchanged to the component's brand and model filters.
 */
fun CheckInManualTestFormComponent.Model.onFilterBrands(value: String) = onBrandFilter(value)
fun CheckInManualTestFormComponent.Model.onFilterModels(value: String) = onModelFilter(value)

// The shapes in which the manual test form composables call CheckInManualTestFormButtonSelector.

/** A titled question ([labelOption]) with [options]; the picked id goes to [select]. */
@Composable
fun CheckInManualTestFormButtonSelector(
    selectedValue: String,
    labelOption: String,
    options: List<StringItem>,
    enabled: Boolean,
    maxWidth: Dp = 175.dp,
    verticalPadding: Dp = 0.dp,
    select: (String) -> Unit,
) = CheckInManualTestFormButtonSelector(value = selectedValue, title = labelOption, firstRow = options, enabled = enabled, datePickerWidth = maxWidth, onDeviceChange = select)

/**
 * Builds the first row with the optional otherSelectorItem placed ahead of listItems;
 * listOfNotNull drops it when it is null. Example: other item "Other" with items [Yes, No] gives
 * [Other, Yes, No]; with no other item it gives [Yes, No].
 */
@Composable
fun CheckInManualTestFormButtonSelector(
    value: String,
    title: String,
    listItems: List<StringItem>,
    enabled: Boolean,
    othersSelectorValuesTitle: String = "",
    otherSelectorItem: StringItem? = null,
    showOthersSection: Boolean = false,
    othersAlignment: String = "Right",
    onSelectValue: (String) -> Unit,
) = CheckInManualTestFormButtonSelector(
    value = value, title = title, firstRow = listOfNotNull(otherSelectorItem) + listItems, enabled = enabled,
    otherText = othersSelectorValuesTitle, showOtherInFirstRow = showOthersSection, otherInFirstRowOrientation = othersAlignment, onDeviceChange = onSelectValue,
)

/**
 * Renames selectedOption, options and formIsEnabled to value, firstRow and enabled; onClick
 * becomes onDeviceChange.
 */
@Composable
fun CheckInManualTestFormButtonSelector(selectedOption: String, title: String, options: List<StringItem>, formIsEnabled: Boolean, onClick: (String) -> Unit) =
    CheckInManualTestFormButtonSelector(value = selectedOption, title = title, firstRow = options, enabled = formIsEnabled, onDeviceChange = onClick)

/**
 * Takes the callback before isEnabled, unlike the other overloads, and forwards preselectedItem
 * and items as value and firstRow.
 */
@Composable
fun CheckInManualTestFormButtonSelector(
    preselectedItem: String,
    title: String,
    items: List<StringItem>,
    onSelected: (String) -> Unit,
    isEnabled: Boolean,
    paddingBottom: Dp = 0.dp,
    paddingTop: Dp = 0.dp,
) = CheckInManualTestFormButtonSelector(value = preselectedItem, title = title, firstRow = items, enabled = isEnabled, onDeviceChange = onSelected)

/**
 * Positional order differs from the neighbouring overloads: the label comes second, the enabled
 * flag third and the items fourth.
 */
@Composable
fun CheckInManualTestFormButtonSelector(text: String, providedLabel: String, isFormEnabled: Boolean, items: List<StringItem>, onChangeText: (String) -> Unit) =
    CheckInManualTestFormButtonSelector(value = text, title = providedLabel, firstRow = items, enabled = isFormEnabled, onDeviceChange = onChangeText)

/** The device-on question: [firstRow] answers, and "Other"-like [otherCaption] opening the reasons in button mode. */
@Composable
fun CheckInManualTestFormButtonSelector(
    value: String,
    title: String,
    otherText: String?,
    otherCaption: StringItem,
    firstRow: List<StringItem>,
    isForInput: Boolean,
    isEnabled: Boolean,
    isUsingDropList: Boolean,
    useButtonTestComposable: Boolean,
    isFromYesNoQuestionInput: List<StringItem>?,
    moreDetailsIsFocused: Boolean = false,
    onTextValueChanged: (String) -> Unit,
) = CheckInManualTestFormButtonSelector(
    value = value, title = title, otherText = otherText, otherCaption = otherCaption, firstRow = firstRow, showOtherInFirstRow = true,
    enabled = isEnabled, buttonMode = useButtonTestComposable, optionsButtonMode = isFromYesNoQuestionInput, moreDetailsIsFocused = moreDetailsIsFocused,
    onDeviceChange = onTextValueChanged,
)

/**
 * Forwards the next-field requester and renames firstRowShowOther to showOtherInFirstRow.
 */
@Composable
fun CheckInManualTestFormButtonSelector(
    value: String,
    title: String,
    otherText: String,
    firstRow: List<StringItem>,
    firstRowShowOther: Boolean,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    onDeviceChange: (String) -> Unit,
) = CheckInManualTestFormButtonSelector(
    value = value, title = title, otherText = otherText, firstRow = firstRow, showOtherInFirstRow = firstRowShowOther,
    enabled = enabled, nextFieldFocused = nextFieldFocused, onDeviceChange = onDeviceChange,
)

/**
 * The only overload shown that fills a second row, with its own flag for showing "Other" there;
 * onBrandChanged is forwarded as onDeviceChange.
 */
@Composable
fun CheckInManualTestFormButtonSelector(
    value: String,
    title: String,
    otherOptionText: String,
    firstRow: List<StringItem>,
    secondRow: List<StringItem>,
    showOtherInFirstRow: Boolean,
    showOtherInSecondRow: Boolean,
    enabled: Boolean,
    onBrandChanged: (String) -> Unit,
) = CheckInManualTestFormButtonSelector(
    value = value, title = title, otherText = otherOptionText, firstRow = firstRow, secondRow = secondRow,
    showOtherInFirstRow = showOtherInFirstRow, showOtherInSecondRow = showOtherInSecondRow, enabled = enabled, onDeviceChange = onBrandChanged,
)

/** The IMEI input of the IMEI row; Next moves the focus to [imeFocusNext] when given. */
@Composable
fun ImeiTextFieldComposable(
    enabled: Boolean,
    imei: String,
    manualTest: CheckInTest.CheckInManualTest,
    model: CheckInManualTestFormComponent.Model?,
    imeiFocus: MutableState<FocusRequester>,
    isFocused: MutableState<Boolean>,
    onValueChanged: (String) -> Unit,
    imeFocusNext: FocusRequester?,
) = Box { SurfaceField(imei, enabled, imeiFocus.value, isFocused, onValueChanged) }

/** The battery range input of the battery row. */
@Composable
fun checkInManualTestFormBatteryContent(
    battery: String,
    enabled: Boolean,
    model: CheckInManualTestFormComponent.Model?,
    manualTest: CheckInTest.CheckInManualTest,
    batteryIsFocused: MutableState<Boolean>,
) = Box { SurfaceField(battery, enabled, null, batteryIsFocused) { model?.onTestChange(manualTest.copy(deviceBatteryRange = it)) } }

/** One dot of the pattern pad: its number; in [inputMode] a click adds it to the pattern ("1-5-9"). */
@Composable
fun dotContent(inputMode: Boolean, number: Int, onChange: (String) -> Unit, points: SnapshotStateList<Int>, textColor: Color) =
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxSize().clickable(enabled = inputMode) {
            // A number already in the pattern is ignored, so each dot appears at most once. The
            // new pattern is points plus this number joined with "-", and points itself is not
            // changed here. Example: points [1, 5] and a click on 9 report "1-5-9"; a click on 5
            // reports nothing.
            if (number !in points) onChange((points + number).joinToString("-"))
        },
    ) { Text(number.toString(), color = textColor, fontSize = 13.sp) }

/** Spacings between the cards of the manual test form. */
object SizeBox {
    /**
     * Gap between neighbouring cards.
     */
    val M = 16.dp
    /**
     * Larger gap, twice M.
     */
    val XL = 32.dp
}

/** Text colour of the brand and model inputs. */
internal val OnSurfacePrimary = Color(0xFF434343)

/**
 * Passes the given colours by name into Material's outlined field colours and leaves every other
 * slot at its default.
 */
@Composable
fun outlinedTextFieldColorsDefault(
    focusedBorderColor: Color,
    unfocusedLabelColor: Color,
    focusedLabelColor: Color,
    unfocusedBorderColor: Color,
    textColor: Color,
    unfocusedTextColor: Color,
    cursorColor: Color,
): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = textColor, cursorColor = cursorColor, focusedBorderColor = focusedBorderColor, unfocusedBorderColor = unfocusedBorderColor,
    focusedLabelColor = focusedLabelColor, unfocusedLabelColor = unfocusedLabelColor,
)

/**
 * Sets the label slot only when titleText is non-empty, so an empty title renders no label at all
 * rather than an empty one.
 */
@Composable
fun outlinedTextFieldComposable(
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    titleText: String = "",
    outlinedTextFieldColors: TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(),
    outlinedTextStyle: TextStyle = TextStyle.Default,
) = OutlinedTextField(
    value = value, onValueChange = onValueChange, enabled = enabled, modifier = modifier, singleLine = true,
    label = titleText.takeIf { it.isNotEmpty() }?.let { { Text(it) } }, colors = outlinedTextFieldColors, textStyle = outlinedTextStyle,
)

// Handlers of the multiple selector (V2): a pick toggles the id, "Other" opens the comment field.
private fun toggleOption(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem?,
    onOptionSelected: (List<String>) -> Unit,
    value: String,
) {
    // Works on a new list so the state receives a different instance with different contents;
    // changing the held list in place would not notify readers of the state.
    val picked = selectedValues.value.toMutableList()
    // remove returns false when the id was absent, so this one line toggles the pick: present ids
    // are removed and absent ones are added at the end. Example: [A, C] with a pick of C gives
    // [A]; a pick of B then gives [A, B].
    if (!picked.remove(value)) picked.add(value)
    selectedValues.value = picked
    // "Other" stays open exactly while its id is among the picks. With no otherCaption the toggle
    // is always closed.
    toggle.value = otherCaption != null && otherCaption.id in picked
    // The listener receives the same list object that the state now holds.
    onOptionSelected(picked)
}

/**
 * These four handlers all forward to toggleOption and behave identically.
 */
fun firstRowOptionSelected(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem?, f: (List<String>) -> Unit, v: String) = toggleOption(t, s, o, f, v)
fun otherOptionSelected(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem?, f: (List<String>) -> Unit, v: String) = toggleOption(t, s, o, f, v)
fun secondRowOptionSelected(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem?, f: (List<String>) -> Unit, v: String) = toggleOption(t, s, o, f, v)
fun secondRowOtherOptionSelected(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem?, f: (List<String>) -> Unit, v: String) = toggleOption(t, s, o, f, v)

/**
 * Focus handlers of the multiple selector: unlike the single-select ones, they only set the flag
 * and call no listener.
 */
fun firstRowFocusChanged(isFocused: MutableState<Boolean>, focused: Boolean) { isFocused.value = focused }
fun otherFocusChanged(isFocused: MutableState<Boolean>, focused: Boolean) { isFocused.value = focused }
fun secondRowFocusChanged(isFocused: MutableState<Boolean>, focused: Boolean) { isFocused.value = focused }
fun secondRowOtherFocusChanged(isFocused: MutableState<Boolean>, focused: Boolean) { isFocused.value = focused }

/** The comment field of an opened "Other" in the multiple selector. */
@Composable
fun toggleCommentContent(
    isFocused: MutableState<Boolean>,
    otherText: String?,
    enabled: Boolean,
    otherValue: String,
    otherPlaceHolder: String?,
    nextFieldFocused: FocusRequester?,
    onCommentChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>,
) = ManualFormCustomTextField(
    value = otherValue, label = otherText, placeholder = otherPlaceHolder, disabled = !enabled, onValueChange = onCommentChange,
    focusRequester = otherFocusRequester.value, onFocusChanged = { isFocused.value = it.isFocused }, onNext = { nextFieldFocused?.requestFocus() },
)

// Handlers of the multiple-selection button (buttonMultipleSelection).
fun buttonMultipleSelectionHighlight(colorDelegate: MutableState<Color>): Color = colorDelegate.value

/**
 * Hovering always shows the highlight, whether or not the button has focus.
 */
fun onButtonMultipleSelectionHoverEnter(isHovered: MutableState<Boolean>, colorDelegate: MutableState<Color>, scope: AwaitPointerEventScope, event: PointerEvent) {
    isHovered.value = true
    colorDelegate.value = blueColor
}

fun onButtonMultipleSelectionHoverExit(isFocused: MutableState<Boolean>, isHovered: MutableState<Boolean>, colorDelegate: MutableState<Color>, scope: AwaitPointerEventScope, event: PointerEvent) {
    isHovered.value = false
    // On leaving, the highlight stays only while the button still has focus.
    colorDelegate.value = if (isFocused.value) blueColor else whiteGrey
}

/**
 * Focus sets the colour outright, even while hovered: losing focus with the pointer still over the
 * button sets whiteGrey although isHovered remains true.
 */
fun onButtonMultipleSelectionFocusChanged(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, colorDelegate: MutableState<Color>, state: FocusState) {
    isFocused.value = state.isFocused
    colorDelegate.value = if (state.isFocused) blueColor else whiteGrey
    onFocus?.invoke(state.isFocused)
}

/**
 * Limited to one line, so a long caption does not wrap onto a second line.
 */
@Composable
fun ButtonMultipleSelectionLabel(textButton: StringItem, rowScope: RowScope) = Text(textButton.text, color = Color(0xFF434343), maxLines = 1)

/**
 * Returns an onDispose with an empty body, so leaving composition changes no state.
 */
fun disposeButtonMultipleSelection(fRequester: FocusRequester, disposableEffectScope: DisposableEffectScope): DisposableEffectResult =
    disposableEffectScope.onDispose { }

/**
 * Sets the highlight directly, outside the hover and focus rules; the next hover or focus event
 * overwrites it.
 */
fun setButtonSelectionColor(colorDelegate: MutableState<Color>, color: Color) {
    colorDelegate.value = color
}

// The issues text area: hands its requester to the form, reports focus, writes the issues.
fun focusIssuesRequester(issuesFocus: MutableState<FocusRequester>, requester: FocusRequester) {
    // Puts the issues area's requester into shared state, so other parts of the form can move
    // focus to it through issuesFocus.value.
    issuesFocus.value = requester
}

fun updateIssuesFocus(isIssuesFocused: MutableState<Boolean>, state: FocusState) {
    // Records focus through isFocused, not hasFocus, unlike SurfaceField.
    isIssuesFocused.value = state.isFocused
}

/**
 * With a null model nothing is written and the call returns null.
 */
fun updateIssuesText(model: CheckInManualTestFormComponent.Model?, manualTest: CheckInTest.CheckInManualTest, issues: String) =
    model?.onTestChange(manualTest.copy(deviceIssues = issues))

/**
 * Makes the same write as checkInTestWasDeviceContactWithLiquidsWithoutTextChanged, but accepts a
 * null model.
 */
fun checkInManualTestFormLiquidsSelected(model: CheckInManualTestFormComponent.Model?, manualTest: CheckInTest.CheckInManualTest, answer: String) =
    model?.onTestChange(manualTest.copy(wasDeviceInContactWithLiquids = answer))

/**
 * Makes the same write as checkInTestWasDeviceRepairedWithoutTextChanged, but accepts a null
 * model.
 */
fun checkInManualTestFormRepairedSelected(model: CheckInManualTestFormComponent.Model?, manualTest: CheckInTest.CheckInManualTest, answer: String) =
    model?.onTestChange(manualTest.copy(wasDevicePreviouslyRepaired = answer))

/**
 * The picked brand text is stored as deviceManufacturer, based on the manual test the caller
 * passes.
 */
fun onBrandChanged(model: CheckInManualTestFormComponent.Model?, manualTest: CheckInTest.CheckInManualTest, brand: String) =
    model?.onTestChange(manualTest.copy(deviceManufacturer = brand))

/** The notice beside the device-on question: tested automatically ("Yes") or by hand. */
@Composable
fun AlertTestTypeComposable(isYes: Boolean) = Text(
    stringResource(if (isYes) MR.strings.checkins_device_info_title_auto else MR.strings.checkins_device_info_title_manual),
    color = Color(0xFF626FF5), fontSize = 13.sp,
)

/** Runs the GSM lookup of the typed IMEI. */
@Composable
fun ImeiScanButton(model: CheckInManualTestFormComponent.Model?) =
    IconButton(onClick = { model?.let { it.onRunImei(it.state.value.deviceManualTestDetail.deviceImei) } }) { Icon(Icons.Default.Search, contentDescription = null) }

// The brand and model inputs of the "only inputs" brand/model row.
object CheckInManualTestForm {
    /** Border of a focused input. */
    fun BorderColor(color: Color, width: Dp) = BorderStroke(width, color)
}

/**
 * Extension properties on Colors that return fixed colours and read nothing from the palette, so
 * they give the same colour under every theme.
 */
internal val Colors.borderComboTextFieldFocusedColor: Color get() = Color(0xFF626FF5)
internal val Colors.surfaceTextFieldBackgroundColor: Color get() = Color(0xFFF4F5F6)

/**
 * The full FocusState goes straight to onFocusChanged. The field is single-line and fills the
 * available width.
 */
@Composable
fun CheckInManualTestTextField(
    enabled: Boolean,
    focusedBorder: BorderStroke,
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean,
    backgroundColor: Color,
    onFocusChanged: (FocusState) -> Unit,
) = OutlinedTextField(
    value = value, onValueChange = onValueChange, enabled = enabled, isError = isError, singleLine = true,
    colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = backgroundColor, focusedBorderColor = focusedBorder.brush.let { Color(0xFF626FF5) }),
    modifier = Modifier.fillMaxWidth().onFocusChanged(onFocusChanged),
)

/** A filled circle with an outline (a colour swatch). */
@Composable
fun CheckInManualTestColorCircleOutlined(fillColor: Color, outlineColor: Color, radius: Dp) =
    Canvas(Modifier.size(radius * 2)) {
        // The fill is drawn first and the outline after, so the 1 dp stroke is painted over the
        // edge of the fill. With no radius given, drawCircle uses half the smaller side of the
        // canvas, which here equals radius.
        drawCircle(fillColor)
        drawCircle(outlineColor, style = Stroke(width = 1.dp.toPx()))
    }

/** What the free-text entry shows: its text, length limit, whether it is editable, and its caption. */
data class InputFieldState(
    val value: String,
    val maxLength: Int = 0,
    val enabled: Boolean = true,
    val elementName: String = "",
    val isDarkTheme: Boolean = false,
)

/**
 * A maxLength of zero or less, including the data class default of 0, is passed as null, so no
 * length limit reaches the text field.
 */
@Composable
fun uiEntryTextField(uiEntryState: InputFieldState, onTextChange: (String) -> Unit) = ManualFormCustomTextField(
    value = uiEntryState.value, label = uiEntryState.elementName, disabled = !uiEntryState.enabled,
    maxLength = uiEntryState.maxLength.takeIf { it > 0 }, onValueChange = onTextChange,
)

/** A small grey caption (e.g. the length limit under a field). */
@Composable
fun FieldCaption(caption: String, disabled: Boolean) = Text(caption, fontSize = 12.sp, color = if (disabled) Color(0xFFBBBBBB) else Color(0xFF777777))

/** A single-line input; [isObscured] hides the text (passwords). */
@Composable
fun AppInputField(
    value: String,
    autoFocus: Boolean = false,
    height: Int = 48,
    singleLine: Boolean = true,
    maxLines: Int = 1,
    enabledServiceKeyboard: Boolean = false,
    isEnabledDecimalKeyboard: Boolean = false,
    onBackspace: () -> Unit = {},
    onEnter: () -> Unit = {},
    onKeyboardOpen: () -> Unit = {},
    onValueChange: (String) -> Unit,
    isObscured: Boolean = false,
    hasError: Boolean = false,
    notEditableColor: Color = Color.Unspecified,
    isEnabled: Boolean = true,
    isDeviceKeyboard: Boolean = true,
) = OutlinedTextField(
    value = value, onValueChange = onValueChange, enabled = isEnabled, isError = hasError, singleLine = singleLine, maxLines = maxLines,
    visualTransformation = if (isObscured) PasswordVisualTransformation() else VisualTransformation.None,
    modifier = Modifier.fillMaxWidth().height(height.dp),
)
