/*
 * Maps the check-in form's caller-facing parameter names onto the ButtonSelection,
 * CheckInFormButtonSelector, ButtonMultipleSelection and MultipleSelector overloads that take
 * value, currentValue, title or firstRow, and builds the form's text inputs on one private
 * SurfaceTextField. Every MutableState passed in belongs to the caller. The focus and hover
 * handlers write isFocused, isHovered and the button colour into that state. onOtherOptionToggled
 * rewrites the picked ids and the open flag of the Other comment field. The password and location
 * inputs never mutate the CheckInForm; they hand a copy with one field replaced to onFormChange,
 * and a null onFormChange drops the edit.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Checkbox
import androidx.compose.material.OutlinedTextField
import androidx.compose.ui.Alignment
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckInForm
import com.ralrovio.checkin.base.util.Roboto
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.model.StringItem

// Helpers the check-in form composables (TicketsCheckInFormComposable*.kt) call.

/** Focus/hover colour of a selection button, and its idle colour. */
internal val BluePurp = Color(0xFFEBEDFF)
/**
 * The idle colour. buttonExitEvent and buttonFocusChange fall back to it whenever the button is
 * not focused.
 */
internal val BluePurple = Color(0xFFEFEFEF)

/** A selection button for [item], marked while [value] is its id; pressing it hands the id to [onValueChange]. */
@Composable
fun ButtonSelection(
    item: StringItem,
    value: String,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
    onClick: (() -> Unit)? = null,
    setFocus: Boolean = false,
    requester: FocusRequester = FocusRequester(),
    showFocus: Boolean = true,
    onFocus: ((Boolean) -> Unit)? = null,
) = ButtonSelection(
    value = item, currentValue = value, enabled = enabled, setFocus = setFocus, focusRequester = requester,
    removeFocus = !showFocus, onFocus = onFocus, onClick = { onValueChange(it); onClick?.invoke() },
)

/** The same button as the brand list calls it: [brandFirst] takes the focus first. */
@Composable
fun ButtonSelection(
    item: StringItem,
    selectedItem: String,
    enabled: Boolean,
    onSelect: (String) -> Unit,
    brandFirst: Boolean = false,
    focused: Boolean = true,
    onFocusChanged: ((Boolean) -> Unit)? = null,
) = ButtonSelection(
    value = item, currentValue = selectedItem, enabled = enabled, setFocus = brandFirst,
    removeFocus = !focused, onFocus = onFocusChanged, onClick = onSelect,
)

/** A Yes/No style question: [label] with [answers], the current one [answer]. */
@Composable
fun CheckInFormButtonSelector(
    answer: String,
    label: String,
    answers: List<StringItem>,
    enabled: Boolean,
    labelWidth: Dp = 180.dp,
    labelEndPadding: Dp = 31.dp,
    onDeviceChange: (String) -> Unit,
) = CheckInFormButtonSelector(
    value = answer, title = label, firstRow = answers, enabled = enabled,
    titleWidth = labelWidth, titlePadding = labelEndPadding, onDeviceChange = onDeviceChange,
)

/** The "can you test the device" question: the yes answers and [noneOption], with the reason buttons in [buttonMode]. */
@Composable
fun CheckInFormButtonSelector(
    title: String,
    label: String,
    labelMultipleOptions: String,
    noneOption: StringItem,
    yesOptions: List<StringItem>,
    enabled: Boolean,
    requestFocus: Boolean = false,
    onFocusChange: ((Boolean) -> Unit)? = null,
    expandedCard: Boolean = false,
    buttonMode: Boolean = false,
    onCurrentSelectionChange: (String) -> Unit,
    buttonOptions: List<StringItem> = emptyList(),
) = CheckInFormButtonSelector(
    value = title, title = label, firstRow = yesOptions + noneOption, enabled = enabled, setFocus = requestFocus,
    buttonMode = buttonMode, optionsButtonMode = buttonOptions, onFocus = onFocusChange, onDeviceChange = onCurrentSelectionChange,
)

/** A pick among [options] with an "Other" free-text answer (e.g. the device colour). */
@Composable
fun CheckInFormButtonSelector(
    selectedValue: String,
    buttonLabel: String,
    dialogTitle: String,
    otherDialogLabel: String,
    options: List<StringItem>,
    hasMinimumWidth: Boolean = false,
    enabled: Boolean,
    onFormChange: (String) -> Unit,
) = CheckInFormButtonSelector(
    value = selectedValue, title = buttonLabel, otherPlaceHolder = otherDialogLabel, firstRow = options,
    showOtherInFirstRow = true, enabled = enabled, onDeviceChange = onFormChange,
)

/** A pick among [items] labelled [label]. */
@Composable
fun CheckInFormButtonSelector(
    value: String,
    label: String,
    items: List<StringItem>,
    enabled: Boolean,
    onChange: (String) -> Unit,
) = CheckInFormButtonSelector(value = value, title = label, firstRow = items, enabled = enabled, onDeviceChange = onChange)

/**
 * A single-line field with centred grey text in a 64dp-high box. The text is inset by padding on
 * every side. A focusRequester is attached only when one is given; LocationField passes null, so
 * it cannot be focused programmatically. Every focus change stores hasFocus into isFocused, so the
 * flag also stays true while a child of the field holds focus. The field shows only the value it
 * is given, so an edit appears only after onChange leads the caller to pass the new text back in.
 */
@Composable
private fun SurfaceTextField(value: String, enabled: Boolean, focusRequester: FocusRequester?, isFocused: MutableState<Boolean>, onChange: (String) -> Unit) =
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

/** The device password input of the password row (manual and Android devices). */
@Composable
fun ManualPasswordField(
    checkInForm: CheckInForm,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)?,
    passwordIsFocused: MutableState<Boolean>,
) = SurfaceTextField(checkInForm.password, enabled, passwordFocus.value, passwordIsFocused) { onFormChange?.invoke(checkInForm.copy(password = it)) }

/** The passcode input of the password row of an iPhone. */
@Composable
fun IosPasswordField(
    checkInForm: CheckInForm,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)?,
    passwordIsFocused: MutableState<Boolean>,
) = ManualPasswordField(checkInForm, enabled, passwordFocus, onFormChange, passwordIsFocused)

/** The asset location input of the password-and-location row. */
@Composable
fun LocationField(
    checkInForm: CheckInForm,
    enabled: Boolean,
    onFormChange: ((CheckInForm) -> Unit)?,
    locationIsFocused: MutableState<Boolean>,
) = SurfaceTextField(checkInForm.location.orEmpty(), enabled, null, locationIsFocused) { onFormChange?.invoke(checkInForm.copy(location = it)) }

// The multiple selector: a button per option, several may be picked; "Other" opens a comment field.

/** A multiple-selection button for [option], marked while its id is in [selectedValues]. */
@Composable
fun ButtonMultipleSelection(
    option: StringItem,
    selectedValues: List<String>,
    enabled: Boolean,
    onOtherOptionToggled: (String) -> Unit,
    onNextFocus: (() -> Unit)? = null,
    focusChanged: ((Boolean) -> Unit)? = null,
) = ButtonMultipleSelection(
    textButton = option, currentValues = selectedValues, enabled = enabled, onTab = onNextFocus, onFocus = focusChanged, onClick = onOtherOptionToggled,
)

/**
 * Stores the new focus flag into the caller's state. This top-level function takes two arguments,
 * so calls such as Modifier.onFocusChanged { } in this file still resolve to the Compose modifier
 * extension.
 */
fun onFocusChanged(isFocused: MutableState<Boolean>, focused: Boolean) {
    isFocused.value = focused
}

/**
 * These three variants delegate unchanged, so every row and Other field shares the same focus
 * bookkeeping.
 */
fun onFocusChangedForOther(isFocused: MutableState<Boolean>, focused: Boolean) = onFocusChanged(isFocused, focused)
fun onFocusChangedInSecondRow(isFocused: MutableState<Boolean>, focused: Boolean) = onFocusChanged(isFocused, focused)
fun onFocusChangedForSecondRowOther(isFocused: MutableState<Boolean>, focused: Boolean) = onFocusChanged(isFocused, focused)

/** Picks or unpicks [value]; picking "Other" ([otherCaption]) opens the comment field. Reports the picked ids. */
fun onOtherOptionToggled(
    toggle: MutableState<Boolean>,
    selectedValues: MutableState<MutableList<String>>,
    otherCaption: StringItem,
    onOptionSelected: (List<String>) -> Unit,
    value: String,
) {
    // Works on a fresh copy. Mutating the list held by the state in place would not be seen as a
    // state change, and the new list is what gets assigned back.
    val picked = selectedValues.value.toMutableList()
    // Toggle rule: if the id was present, remove drops its first occurrence; otherwise the id is
    // appended. For example, ["a"] plus "other" gives ["a", "other"], and toggling "other" again
    // gives back ["a"].
    if (!picked.remove(value)) picked.add(value)
    selectedValues.value = picked
    // The comment field stays open exactly while the Other item's id is among the picked ids. This
    // holds for every toggle, not just toggles of Other itself.
    toggle.value = otherCaption.id in picked
    // Callers receive the list after the state has been updated, so reading selectedValues inside
    // the callback already shows the new pick.
    onOptionSelected(picked)
}

/**
 * Every row and Other variant shares the same toggle rule through plain delegation.
 */
fun onOtherOptionToggledForOther(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem, f: (List<String>) -> Unit, v: String) = onOtherOptionToggled(t, s, o, f, v)
fun onOtherOptionToggledInSecondRow(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem, f: (List<String>) -> Unit, v: String) = onOtherOptionToggled(t, s, o, f, v)
fun onOtherOptionToggledForSecondRowOther(t: MutableState<Boolean>, s: MutableState<MutableList<String>>, o: StringItem, f: (List<String>) -> Unit, v: String) = onOtherOptionToggled(t, s, o, f, v)

/** The comment field under an opened "Other". */
@Composable
fun toggleComposableContent(
    isFocused: MutableState<Boolean>,
    otherText: String?,
    enabled: Boolean,
    otherValue: String,
    otherPlaceHolder: String?,
    nextFieldFocused: FocusRequester?,
    onCommentChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>,
) = OutlinedTextField(
    value = otherValue,
    onValueChange = onCommentChange,
    label = otherText?.takeIf { it.isNotEmpty() }?.let { { Text(it) } },
    placeholder = { Text(otherPlaceHolder.orEmpty()) },
    enabled = enabled,
    modifier = Modifier.padding(top = 10.dp).fillMaxWidth()
        .focusRequester(otherFocusRequester.value)
        .onFocusChanged { isFocused.value = it.isFocused },
)

/** Colour of a focused or hovered multiple-selection button. */
fun currentButtonColor(colorState: MutableState<Color>): Color = colorState.value

/**
 * The pointer scope and event are not read. Entering the pointer always shows the highlight
 * colour.
 */
fun buttonHoverEvent(isHovered: MutableState<Boolean>, colorState: MutableState<Color>, scope: AwaitPointerEventScope, event: PointerEvent) {
    isHovered.value = true
    colorState.value = BluePurp
}

/**
 * On exit the highlight is kept while the button still has focus; otherwise the button returns to
 * the idle colour.
 */
fun buttonExitEvent(isFocused: MutableState<Boolean>, isHovered: MutableState<Boolean>, colorState: MutableState<Color>, scope: AwaitPointerEventScope, event: PointerEvent) {
    isHovered.value = false
    colorState.value = if (isFocused.value) BluePurp else BluePurple
}

/**
 * Focus decides the colour directly. Losing focus sets the idle colour even while isHovered is
 * still true, and gaining focus sets the highlight.
 */
fun buttonFocusChange(isFocused: MutableState<Boolean>, onFocus: ((Boolean) -> Unit)?, colorState: MutableState<Color>, state: FocusState) {
    isFocused.value = state.isFocused
    colorState.value = if (state.isFocused) BluePurp else BluePurple
    // The caller is told only after the local focus flag and colour are updated.
    onFocus?.invoke(state.isFocused)
}

/**
 * The label is fixed to one line in the form's grey text colour.
 */
@Composable
fun ButtonMultipleSelectionLabel(textButton: StringItem) = Text(textButton.text, color = Color(0xFF434343), maxLines = 1)

/** Nothing to focus when the button appears; releases nothing when it leaves. */
fun requestInitialFocus(requester: FocusRequester, scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose { }

/** The accessories question: a multiple selector whose "Other" answer is [otherValue]. */
@Composable
fun MultipleSelector(
    selectedOptions: List<String>,
    otherValue: String,
    label: String,
    otherFieldLabel: String,
    optionsTitle2: String,
    firstRowItems: List<StringItem>,
    secondRowItems: List<StringItem>,
    showFirstRowTextIn: Boolean,
    showSecondRowTextIn: Boolean,
    enabled: Boolean,
    onTextChange: (String) -> Unit,
    onOptionsChange: (List<String>) -> Unit,
) = MultipleSelector(
    valuesList = selectedOptions, otherValue = otherValue, title = label, otherText = optionsTitle2, otherPlaceHolder = otherFieldLabel,
    firstRow = firstRowItems, secondRow = secondRowItems, showOtherInFirstRow = showFirstRowTextIn, showOtherInSecondRow = showSecondRowTextIn,
    enabled = enabled, onCommentChange = onTextChange, onOptionSelected = onOptionsChange,
)

/** A check box with its [title]; checking or unchecking hands the title to [onSelected]. */
@Composable
fun CheckBox(title: String, checked: Boolean, disabled: Boolean, onFocus: (Boolean) -> Unit, onSelected: (String) -> Unit) =
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(end = 12.dp).onFocusChanged { onFocus(it.hasFocus) }) {
        // The new checked value is ignored and the title is handed over instead, so the caller
        // decides what checking or unchecking means. For example, it might add or remove that
        // title from its own list. The box is enabled exactly when disabled is false.
        Checkbox(checked = checked, onCheckedChange = { onSelected(title) }, enabled = !disabled)
        // The title is plain text with no click handler, so only the box itself toggles.
        Text(title)
    }

/** The free-text answer of an opened "Other" in the single-choice selector. */
@Composable
fun checkInFormButtonSelectorOtherField(
    otherValue: MutableState<String>,
    otherPlaceHolder: String,
    enabled: Boolean,
    nextFieldFocused: FocusRequester?,
    focusManager: androidx.compose.ui.focus.FocusManager,
    onDeviceChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>,
) = SurfaceTextField(otherValue.value, enabled, otherFocusRequester.value, androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }) {
    // The shared text state is written before the change is reported. The field then redraws with
    // the new text even if onDeviceChange ignores it. The focus flag passed to the field is
    // remembered locally, so nothing outside this call reads it.
    otherValue.value = it
    onDeviceChange(it)
}

/** The comment field of an opened "Other" in the multiple selector. */
@Composable
fun multipleSelectorOtherInput(
    enabled: Boolean,
    otherValue: String,
    otherPlaceHolder: String,
    nextFieldFocused: FocusRequester?,
    onCommentChange: (String) -> Unit,
    otherFocusRequester: MutableState<FocusRequester>,
    isFocused: MutableState<Boolean>,
) = SurfaceTextField(otherValue, enabled, otherFocusRequester.value, isFocused, onCommentChange)
