/*
 * Text inputs shared by the app's forms, all built on OutlinedTextField with one base text style.
 * ThemeTextField holds the validation logic: it derives an error flag from a regex or matcher on
 * each composition and reports a status through ReportStatus, which waits until the caller's state
 * has caught up with each keystroke. ThemePasswordField and the zip field reuse ThemeTextField,
 * the password field counting its own keystrokes and computing its own status. The manual-form
 * field and the phone field hold no text of their own, so edits appear only once the caller passes
 * the new value back.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.ErrorStatus

/**
 * Base style; labels, placeholders and error texts derive from it with copy().
 */
private val FieldText = TextStyle(color = Color(0xFF434343), fontSize = 16.sp, fontFamily = Roboto.regular)

/**
 * Outlined text field with a label above. When a regex is given, a non-empty value that does not
 * match shows the error text under the field, and every change reports SUCCESS or FAIL (see [ReportStatus]).
 */
@Composable
fun ThemeTextField(
    value: String = "",
    onValueChange: ((String) -> Unit)? = null,
    label: String = "",
    placeholder: String? = null,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    textStyle: TextStyle? = null,
    singleLine: Boolean = true,
    maxLength: Int? = null,
    isError: Boolean = false,
    errorText: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
    autoFocus: Boolean = false,
    validationRegex: Regex? = null,
    onValidation: ((ErrorStatus) -> Unit)? = null,
    text: String? = null,
    hint: String? = null,
    onTextChange: ((String) -> Unit)? = null,
    onTextChanged: ((String) -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    errorMessageInvalid: String? = null,
    errorMessage: String? = null,
    errorTextRegex: Regex? = null,
    regexPattern: Regex? = null,
    onStatus: ((ErrorStatus) -> Unit)? = null,
    onValidate: ((ErrorStatus) -> Unit)? = null,
    maxChar: Int? = null,
    requestFocus: Boolean = false,
    errorMatcher: Boolean = false,
    matcher: String? = null,
    prefix: String? = null,
    onFocusRequester: ((FocusRequester) -> Unit)? = null,
    isVisible: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    shape: Shape = RoundedCornerShape(8.dp),
    onKeyEvent: (() -> Unit)? = null,
    onFocusChange: ((Boolean) -> Unit)? = null,
    keyboardOptions: KeyboardOptions? = null,
    withoutBottomBorder: Boolean = false,
) {
    // First non-null of the three regex parameters; matches() requires the whole value to match,
    // not a substring.
    val regex = validationRegex ?: errorTextRegex ?: regexPattern
    // errorMatcher forces the error; otherwise an empty value is never invalid. With regex \d{5},
    // "123" is invalid and "12345" is not, and a given matcher must equal the value exactly.
    val invalid = errorMatcher || (regex != null && value.isNotEmpty() && !regex.matches(value)) ||
        (matcher != null && value.isNotEmpty() && value != matcher)
    val message = errorText ?: errorMessageInvalid ?: errorMessage
    // maxLength over maxChar; null means no limit.
    val limit = maxLength ?: maxChar
    val focus = remember { FocusRequester() }
    // Both effects are keyed on Unit, so focus is requested and the requester handed out once, on
    // first composition only.
    if (autoFocus || requestFocus) LaunchedEffect(Unit) { focus.requestFocus() }
    if (onFocusRequester != null) LaunchedEffect(Unit) { onFocusRequester(focus) }
    // isVisible hides both the error outline and the message without touching the reported status.
    val showError = isVisible && (isError || invalid)
    // Keystroke counter held in a remembered array so the edit lambda can bump it without causing
    // a recomposition; ReportStatus reads it to skip stale reports.
    val edits = remember { intArrayOf(0) }
    // The status ignores matcher and errorMatcher: with no regex every report is SUCCESS, and an
    // emptied field reports FAIL when its regex does not match the empty string.
    ReportStatus(value, edits, onValidation ?: onStatus ?: onValidate) { if (regex == null || regex.matches(value)) ErrorStatus.SUCCESS else ErrorStatus.FAIL }
    Column(modifier = modifier) {
        // An empty label falls back to hint; with both missing no title row is drawn.
        val title = label.ifEmpty { hint ?: "" }
        if (title.isNotEmpty()) Text(title, style = FieldText.copy(fontSize = 14.sp))
        // An edit longer than limit is refused whole, so the field keeps the caller's old value;
        // accepted edits are counted before the caller is called, so the count has already moved
        // when the caller's recomposition reaches ReportStatus.
        OutlinedTextField(
            value = value,
            onValueChange = { new ->
                if (limit != null && new.length > limit) return@OutlinedTextField
                edits[0]++
                (onValueChange ?: onTextChange ?: onTextChanged ?: onChange)?.invoke(new)
            },
            modifier = Modifier.fillMaxWidth().heightIn(min = height).focusRequester(focus)
                .onFocusChanged { onFocusChange?.invoke(it.isFocused) }.onPreviewKeyEvent { e ->
                val enter = onKeyEvent != null && e.key == Key.Enter && e.type == KeyEventType.KeyDown
                if (enter) onKeyEvent?.invoke()
                // Returning true only for an Enter key-down with a handler consumes it, so the
                // field never sees it; key-up and every key without a handler pass on.
                enter
            },
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle ?: FieldText,
            placeholder = (placeholder ?: text)?.let { { Text(it, style = FieldText.copy(color = Color(0xFF9E9E9E))) } },
            leadingIcon = prefix?.let { { Text(it, style = FieldText.copy(color = Color(0xFF9E9E9E))) } },
            trailingIcon = trailingIcon,
            isError = showError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions ?: KeyboardOptions(keyboardType = keyboardType),
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else maxLines,
            shape = shape,
            colors = if (!withoutBottomBorder) TextFieldDefaults.outlinedTextFieldColors(backgroundColor = Color.White)
            else TextFieldDefaults.outlinedTextFieldColors(backgroundColor = Color.White, focusedBorderColor = Color.Transparent, unfocusedBorderColor = Color.Transparent)
        )
        // Shown only while the error is shown and some message text is given.
        if (showError && message != null) Text(message, style = FieldText.copy(color = Color(0xFFE53935), fontSize = 12.sp))
    }
}

/**
 * Reports [status] to [report] once the caller shows the field's new [value]: after the recomposition that brings it,
 * and only when no later keystroke ([edits] counts them) came in meanwhile, so a handler reading the caller's state
 * sees the new value. A field that opens filled reports at once, so a form opened for editing can be saved.
 */
@Composable
private fun ReportStatus(value: String, edits: IntArray, report: ((ErrorStatus) -> Unit)?, key: Any? = null, status: () -> ErrorStatus) {
    // Nothing is reported without a callback, nor for a field that opened empty and was never
    // edited; once typed into, even an emptied field reports.
    if (report == null || value.isEmpty() && edits[0] == 0) return
    val seen = edits[0]
    // Runs after the composition for this value commits, and again when key changes; if another
    // keystroke was counted in between, this report is skipped as stale.
    LaunchedEffect(value, key) { if (edits[0] == seen) report(status()) }
}

/**
 * Password field built on [ThemeTextField]; [confirmBy] must equal the value when [isConfirm]. Its status is
 * NONE while it breaks the rule its forms' legend states (at least 8 characters, an upper-case letter, a number),
 * SUCCESS once it keeps it; a confirm field's is FAIL while it differs from [confirmBy], NONE while the matched
 * password breaks the rule, else SUCCESS. No typed character is refused, so a password field never reports FAIL.
 */
@Composable
fun ThemePasswordField(
    value: String = "",
    onValueChange: (String) -> Unit = {},
    label: String = "",
    placeholder: String? = null,
    hint: String? = null,
    error: String? = null,
    errorText: String? = null,
    onIsErrorChange: ((ErrorStatus) -> Unit)? = null,
    onStatus: ((ErrorStatus) -> Unit)? = null,
    isConfirm: Boolean = false,
    confirmBy: String? = null,
    style: TextStyle? = null,
    modifier: Modifier = Modifier,
    matchField: Boolean = false,
    matcher: String? = null,
    errorMatcher: Boolean = false,
    height: Dp = 48.dp,
) {
    // matchField and matcher are synonyms of isConfirm and confirmBy.
    val isConfirm = isConfirm || matchField
    val confirmBy = confirmBy ?: matcher
    val report = onIsErrorChange ?: onStatus
    // "abcdefgh" is weak (no capital, no digit), "Abcdefg1" is not; an empty value is weak too.
    val weak = value.length < 8 || value.none { it.isUpperCase() } || value.none { it.isDigit() }
    // The sign-in field reports no status and keeps its length check: an account's password may predate the rule.
    val wrong = errorMatcher || value.isNotEmpty() && (if (isConfirm) value != confirmBy else if (report == null) value.length < 6 else weak)
    val edits = remember { intArrayOf(0) }
    // confirmBy is the key, so editing the first password makes the confirm field report again
    // even though its own value did not change.
    ReportStatus(value, edits, report, confirmBy) {
        if (isConfirm) (if (value != confirmBy) ErrorStatus.FAIL else if (weak) ErrorStatus.NONE else ErrorStatus.SUCCESS)
        else if (weak) ErrorStatus.NONE else ErrorStatus.SUCCESS
    }
    // The inner field's own onValidation stays unset, so only the status computed here is
    // reported; the wrapper counts each keystroke for it.
    ThemeTextField(
        value = value,
        onValueChange = {
            edits[0]++
            onValueChange(it)
        },
        label = label, placeholder = placeholder ?: hint, isError = wrong, errorText = error ?: errorText,
        textStyle = style, visualTransformation = PasswordVisualTransformation(), modifier = modifier, height = height
    )
}

/** Text field of the manual test forms: label, grey when disabled, reports focus changes. */
@Composable
fun ManualFormCustomTextField(
    value: String = "",
    label: String? = null,
    readOnly: Boolean = false,
    onValueChange: ((String) -> Unit)? = null,
    placeholder: String? = null,
    enabled: Boolean = true,
    disabled: Boolean = false,
    onFocusChanged: ((FocusState) -> Unit)? = null,
    onFocusChange: ((FocusState) -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    maxLength: Int? = null,
    maxLines: Int = 1,
    keyboardType: KeyboardType = KeyboardType.Text,
    focusRequester: FocusRequester? = null,
    onNext: (() -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    onFocusRequesterChanged: ((FocusRequester) -> Unit)? = null,
    setFocus: Boolean = false,
    isMandatory: Boolean = false,
    cornerRadius: Dp = 8.dp,
) {
    // Either flag disables the field, which also switches its background to grey.
    val active = enabled && !disabled
    // A requester from the caller is used in place of an own one.
    val focus = focusRequester ?: remember { FocusRequester() }
    // Keyed on the requester, so the caller is told again when it passes a different one.
    if (onFocusRequesterChanged != null) LaunchedEffect(focus) { onFocusRequesterChanged(focus) }
    if (setFocus) LaunchedEffect(Unit) { focus.requestFocus() }
    Column(modifier = modifier) {
        // A mandatory label gets one asterisk: "Name" becomes "Name*", and a label already ending
        // in "*" is kept as it is.
        if (!label.isNullOrEmpty()) Text(label + if (isMandatory && !label.endsWith("*")) "*" else "", style = FieldText.copy(fontSize = 14.sp))
        // An edit longer than maxLength is refused whole instead of cut; the field shows only what
        // the caller passes back as value.
        OutlinedTextField(
            value = value,
            onValueChange = { if (maxLength == null || it.length <= maxLength) (onValueChange ?: onChange)?.invoke(it) },
            modifier = Modifier.fillMaxWidth().focusRequester(focus)
                .onFocusChanged { (onFocusChanged ?: onFocusChange)?.invoke(it) },
            enabled = active,
            readOnly = readOnly,
            textStyle = FieldText,
            placeholder = placeholder?.let { { Text(it, style = FieldText.copy(color = Color(0xFF9E9E9E))) } },
            trailingIcon = trailingIcon,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            keyboardActions = KeyboardActions(onNext = { onNext?.invoke() }, onDone = { onDone?.invoke() }),
            singleLine = maxLines == 1,
            maxLines = maxLines,
            shape = RoundedCornerShape(cornerRadius),
            colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = if (active) Color.White else Color(0xFFF2F2F2))
        )
    }
}

/**
 * Phone field: country code (digits after a "+") beside the number, under one label. Only digits
 * are taken; the number is cut at [maxDigits]. [onValidated] gets whether the number is complete.
 */
@Composable
fun ThemePhoneField(
    code: String,
    phoneNumber: String,
    label: String = "",
    modifier: Modifier = Modifier,
    codeWidth: Dp = 90.dp,
    textStyle: TextStyle? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isCodeEditable: Boolean = true,
    maxDigits: Int? = null,
    onCodeChange: (String) -> Unit = {},
    onPhoneChange: (String) -> Unit = {},
    onValidated: ((Boolean) -> Unit)? = null,
    onDone: (() -> Unit)? = null,
    height: Dp = 48.dp,
) {
    Column(modifier = modifier) {
        if (label.isNotEmpty()) Text(label, style = FieldText.copy(fontSize = 14.sp))
        Row {
            // Shown with exactly one leading plus whatever the caller stores; edits keep digits
            // only, so the plus is never passed on, and at most four are kept: "+1a23" becomes
            // "123".
            OutlinedTextField(
                value = "+" + code.trimStart('+'),
                onValueChange = { new -> onCodeChange(new.filter { it.isDigit() }.take(4)) },
                modifier = Modifier.width(codeWidth).heightIn(min = height),
                enabled = enabled, readOnly = readOnly || !isCodeEditable,
                textStyle = textStyle ?: FieldText, singleLine = true, shape = RoundedCornerShape(8.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = Color.White)
            )
            Spacer(Modifier.width(8.dp))
            // Non-digits are dropped and the rest cut at maxDigits, or at 15 when unset: with
            // maxDigits 10, "555-123-4567" gives "5551234567", which counts as complete. Without
            // maxDigits, any non-empty number counts as complete.
            OutlinedTextField(
                value = phoneNumber,
                onValueChange = { new ->
                    val digits = new.filter { it.isDigit() }.take(maxDigits ?: 15)
                    onPhoneChange(digits)
                    onValidated?.invoke(digits.length == (maxDigits ?: digits.length) && digits.isNotEmpty())
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = height),
                enabled = enabled, readOnly = readOnly,
                textStyle = textStyle ?: FieldText, singleLine = true, shape = RoundedCornerShape(8.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }),
                colors = TextFieldDefaults.outlinedTextFieldColors(backgroundColor = Color.White)
            )
        }
    }
}
