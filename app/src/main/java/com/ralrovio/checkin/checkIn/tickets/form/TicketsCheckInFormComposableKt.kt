/*
 * Builds pieces of a device check-in form in Compose, along with the helpers behind them: a
 * password section that switches between a text field and a pattern pad, a main-problem text area,
 * a banner image chosen per device, and clipboard, focus, pattern-drawing and hover helpers. The
 * composables never change the CheckInForm they receive. Each edit is sent as a modified copy
 * through onFormChange, so the screen only updates once the caller passes that copy back in.
 * Transient UI flags such as focus and hover live in remembered state local to each composable. A
 * pattern password is kept as a dash-separated list of dot numbers on a 3 by 3 grid, which
 * drawPatternPath turns into line segments on a caller-supplied Path.
 */
package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DevicePasswordTypes
import com.adcentral.client.model.device.DeviceTestTypes
import com.adcentral.client.model.device.DeviceTypes
import com.adcentral.localization.MR
import dev.icerock.moko.resources.desc.localized
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.VectorIcons
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource
import com.ralrovio.checkin.base.uiControls.ManualFormCustomTextArea
import androidx.compose.foundation.Image
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.coroutines.withUIContext
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEvent

/**
 * Renders the password-type selector and, depending on the test type, the entry for the device
 * password. With ANDROID the entry is shown for any device type, with MANUAL only when the form's
 * device type is SMARTPHONE, and with IOS only the selector appears. When the effective type is
 * CODE, a text field edits the password directly. When it is PATTERN, the password is shown
 * read-only beside a pattern pad and can be cleared with a delete button. A null onFormChange
 * means edits are dropped, since every callback uses a safe call.
 */
@Composable
fun PasswordTypeComposable(
    checkInForm: CheckInForm,
    testType: DeviceTestTypes,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    onFormChange: ((CheckInForm) -> Unit)? = null,
) {
    // Focus flag of the code text field, fed by its onFocusChange callback. The password labels in
    // both branches read it to switch between the accent and the grey text color. It survives
    // recomposition but resets if this composable leaves the composition.
    var passwordIsFocused: Boolean by remember { mutableStateOf(false) }
    // Hover flag for the pattern delete button area, set to true on pointer Enter and false on
    // Exit.
    var deleteIsFocused: Boolean by remember { mutableStateOf(false) }

    // A form with no password type yet is laid out as CODE below, while the selector is still
    // handed an empty string as its value, so the two can differ until the user picks a type.
    val type = checkInForm.passwordType ?: DevicePasswordTypes.CODE

    // Selector options. Each id is the exact enum constant name, which lets the onChange handler
    // below map a selection back with DevicePasswordTypes.valueOf. The list and its localized
    // labels are rebuilt on each recomposition.
    val items = mutableListOf(
        StringItem(
            id = DevicePasswordTypes.PATTERN.name,
            text = stringResource(MR.strings.pattern_lock).capitalized()),
        StringItem(
            id = DevicePasswordTypes.CODE.name,
            text = stringResource(MR.strings.password_code).capitalized()
        )
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name, so
            // any id added to items must match a DevicePasswordTypes name. Switching the type
            // copies the form with only passwordType changed, so an entered password is carried
            // over. For example, a code typed under CODE is still the password after picking
            // PATTERN, and the delete button then appears for it.
            CheckInFormButtonSelector(
                value = checkInForm.passwordType?.name ?: "",
                label = stringResource(MR.strings.password_type).capitalized() + "*",
                items = items,
                enabled = enabled,
                onChange = { it: String -> onFormChange?.invoke(checkInForm.copy(passwordType = DevicePasswordTypes.valueOf(it))) }
            )
        }
        // The test type decides whether a password entry follows the selector at all.
        when (testType) {
            DeviceTestTypes.ANDROID -> {
                // Divider between the selector and the password entry; the start and end padding
                // fix the gap on each side of it.
                Column(modifier = Modifier.padding(start = 59.dp, end = 40.5.dp), verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                    VerticalDividerUI(height = 70.dp)
                }

                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                    // Chooses the entry by the fallback type from above, not by the raw
                    // passwordType, so a null type lands in the CODE branch.
                    when (type) {
                        DevicePasswordTypes.CODE -> {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.width(114.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    // Label cell of fixed 114.dp width, so long translations are
                                    // cut with an ellipsis instead of pushing the field to the
                                    // right. The appended asterisk marks the field as required.
                                    Text(text = stringResource(MR.strings.checkins_device_manual_device_password).capitalized()+"*", fontSize = 15.sp,
                                        color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343), overflow = TextOverflow.Ellipsis,
                                        fontWeight = FontWeight.Normal, fontFamily = Roboto.regular, lineHeight = 18.sp)
                                }
                                // The field column is 280.dp wide, including its 31.dp start
                                // padding, which keeps a fixed gap after the label.
                                Column(modifier = Modifier.width(280.dp).padding(start = 31.dp)) {
                                    Surface(
                                        shape = RoundedCornerShape(12.dp), color = Color(0xFFF4F5F6), contentColor = Color(0xFFF4F5F6)) {
                                        // Each keystroke sends a copy of the form with the new
                                        // password, and the field shows checkInForm.password, so
                                        // the visible text comes from the caller's state. The
                                        // field's FocusRequester is written into the shared
                                        // passwordFocus state, so code holding that state can move
                                        // focus here. The trailing icon turns from empty to
                                        // checked as soon as the password has at least one
                                        // character.
                                        ThemeTextField(
                                            value = checkInForm.password,
                                            onChange = { it: String -> onFormChange?.invoke(checkInForm.copy(password = it)) },
                                            placeholder = stringResource(MR.strings.enter_checkins_device_manual_device_password).capitalized(),
                                            onFocusRequester = { passwordFocus.value = it },
                                            onFocusChange = { isFocused -> passwordIsFocused = isFocused},
                                            trailingIcon = when {
                                                checkInForm.password.isEmpty() -> VectorIcons.EMPTY_ICON
                                                else -> VectorIcons.CHECKED_ICON
                                            },
                                            enabled = enabled,
                                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                                        )
                                    }
                                }
                            }
                        }
                        // Pattern layout: a 235.dp column with the label and the read-only pattern
                        // text, followed by a 10.dp spacer and the pad from PatternCodeComposable,
                        // all inside a 400.dp row with SpaceAround spacing.
                        DevicePasswordTypes.PATTERN -> {
                            Row(modifier = Modifier.width(400.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceAround) {
                                Column(Modifier.width(235.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                                    Text(
                                        text = stringResource(MR.strings.draw_your_pattern).capitalized()+"*",
                                        fontSize = 15.sp,
                                        textAlign = TextAlign.Start,
                                        modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth(),
                                        color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343), overflow = TextOverflow.Ellipsis,
                                        fontWeight = FontWeight.Normal, fontFamily = Roboto.regular, lineHeight = 18.sp)
                                    // The Box stacks the delete button column over the text field.
                                    // Both are 235.dp wide and the inner column aligns End, so the
                                    // button sits over the right end of the field.
                                    Box(contentAlignment = Alignment.TopStart) {
                                        Column(Modifier.width(235.dp).height(55.dp), verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                                            // Shows the stored pattern string, such as "1-5-9".
                                            // Its onChange discards input, so the password here
                                            // changes only through the pad callback and the delete
                                            // button. A maxLength of 20 is passed through to
                                            // ThemeTextField.
                                            ThemeTextField(
                                                value = checkInForm.password,
                                                onChange = {},
                                                placeholder = stringResource(MR.strings.pattern_order).capitalized(),
                                                enabled = true,
                                                maxLength = 20,
                                                withoutBottomBorder = true,
                                                textStyle = TextStyle.Default,
                                                height = 40.dp,
                                                trailingIcon = VectorIcons.CHECKED_ICON
                                            )
                                        }
                                        Column(Modifier
                                            .width(235.dp)
                                            .height(40.dp), verticalArrangement = Arrangement.Center, horizontalAlignment =  Alignment.End) {

                                            // A 30.dp area with 5.dp padding around the delete
                                            // button. Its pointer Enter and Exit handlers keep
                                            // deleteIsFocused in step with hovering, even while
                                            // the button itself is not shown.
                                            Column(modifier = Modifier.padding(5.dp)
                                                .onPointerEvent(PointerEventType.Enter) { deleteIsFocused = true }
                                                .onPointerEvent(PointerEventType.Exit) { deleteIsFocused = false }
                                                .size(30.dp)) {
                                                when {
                                                    // The delete button exists only while a pattern is
                                                    // stored. Clicking it sends a copy with an empty
                                                    // password, which removes the button on the next
                                                    // recomposition and hands the pad an empty string.
                                                    checkInForm.password.isNotEmpty() -> IconButtonUI(
                                                        onClick = {
                                                            onFormChange?.invoke(checkInForm.copy(password = ""))
                                                        },
                                                        icon = "icons/delete-pattern.svg",
                                                        iconHover = "icons/delete-pattern-hover.svg",
                                                        iconSize = 25.dp,
                                                        buttonSize = 25.dp,
                                                        colorHoverBg = Color(0xFFEFEFEF),
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // The pad receives the current password and the enabled flag.
                                // Whatever string its callback reports replaces the password in a
                                // new form copy, so the pad and the read-only field above read the
                                // same value.
                                PatternCodeComposable(checkInForm.password, enabled){ passwordChange -> onFormChange?.invoke(checkInForm.copy(password = passwordChange)) }
                            }
                        }
                    }
                }
            }
            // IOS test type: no password entry is added, so only the selector is shown.
            DeviceTestTypes.IOS -> {

            }
            DeviceTestTypes.MANUAL -> {
                // MANUAL tests ask for a password only for smartphones. For any other device type,
                // the row holds just the selector.
                if (checkInForm.deviceType ==  DeviceTypes.SMARTPHONE) {
                    Column(modifier = Modifier.padding(start = 59.dp, end = 40.5.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        VerticalDividerUI(height = 70.dp)
                    }
                    // From here, the CODE and PATTERN layouts repeat the ANDROID branch with the
                    // same sizes and callbacks, so a layout or behaviour change needs to be made
                    // in both places.
                    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment =  Alignment.Start) {
                        when (type) {
                            DevicePasswordTypes.CODE -> {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.width(114.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                        Text(
                                            text = stringResource(MR.strings.checkins_device_manual_device_password).capitalized()+"*",
                                            fontSize = 15.sp,
                                            color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343),
                                            overflow = TextOverflow.Ellipsis,
                                            fontWeight = FontWeight.Normal,
                                            fontFamily = Roboto.regular,
                                            lineHeight = 18.sp)
                                    }
                                    Column(modifier = Modifier.width(280.dp).padding(start = 31.dp)) {
                                        Surface(
                                            shape = RoundedCornerShape(12.dp),
                                            color = Color(0xFFF4F5F6),
                                            contentColor = Color(0xFFF4F5F6)
                                        ) {
                                            // Same wiring as the ANDROID code field. Both fields
                                            // write the same passwordFocus state, but only one of
                                            // them is in the composition at a time, because
                                            // testType holds a single value.
                                            ThemeTextField(
                                                value = checkInForm.password,
                                                onChange = { it: String -> onFormChange?.invoke(checkInForm.copy(password = it)) },
                                                placeholder = stringResource(MR.strings.enter_checkins_device_manual_device_password).capitalized(),
                                                onFocusRequester = { passwordFocus.value = it },
                                                onFocusChange = { isFocused -> passwordIsFocused = isFocused },
                                                trailingIcon = when {
                                                    checkInForm.password.isEmpty() -> VectorIcons.EMPTY_ICON
                                                    else -> VectorIcons.CHECKED_ICON
                                                },
                                                enabled = enabled,
                                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                                            )
                                        }
                                    }
                                }
                            }
                            DevicePasswordTypes.PATTERN -> {
                                Row(modifier = Modifier.width(400.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceAround) {
                                    Column(Modifier.width(235.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                                        Text(
                                            text = stringResource(MR.strings.draw_your_pattern).capitalized()+"*",
                                            fontSize = 15.sp,
                                            textAlign = TextAlign.Start,
                                            modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth(),
                                            color = if (passwordIsFocused) Color(0xFF626FF5) else Color(0xFF434343),
                                            overflow = TextOverflow.Ellipsis,
                                            fontWeight = FontWeight.Normal,
                                            fontFamily = Roboto.regular,
                                            lineHeight = 18.sp
                                        )
                                        Box(contentAlignment = Alignment.TopStart) {
                                            Column(Modifier.width(235.dp).height(55.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                                // Read-only display of the pattern, as in the
                                                // ANDROID branch: its onChange ignores input.
                                                ThemeTextField(
                                                    value = checkInForm.password,
                                                    onChange = {},
                                                    placeholder = stringResource(MR.strings.pattern_order).capitalized(),
                                                    enabled = true,
                                                    maxLength = 20,
                                                    withoutBottomBorder = true,
                                                    textStyle = TextStyle.Default,
                                                    height = 40.dp,
                                                    trailingIcon = VectorIcons.CHECKED_ICON
                                                )
                                            }
                                            Column(
                                                Modifier
                                                    .width(235.dp)
                                                    .height(40.dp),
                                                verticalArrangement = Arrangement.Center,
                                                horizontalAlignment = Alignment.End
                                            ) {
                                                Column(modifier = Modifier.padding(5.dp)
                                                                       .onPointerEvent(PointerEventType.Enter) { deleteIsFocused = true }
                                                                       .onPointerEvent(PointerEventType.Exit) { deleteIsFocused = false }
                                                                       .size(30.dp)) {
                                                    when {
                                                        checkInForm.password.isNotEmpty() -> {
                                                            // Clears the pattern by sending a form copy with an
                                                            // empty password.
                                                            IconButtonUI(onClick = { onFormChange?.invoke(checkInForm.copy(password = "")) },
                                                                         icon = "icons/delete-pattern.svg",
                                                                         iconHover = "icons/delete-pattern-hover.svg",
                                                                         iconSize = 25.dp,
                                                                         buttonSize = 25.dp,
                                                                         colorHoverBg = Color(0xFFEFEFEF))
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Spacer(modifier = Modifier.width(10.dp))
                                    // The pad's result replaces the password in a fresh copy of
                                    // the form.
                                    PatternCodeComposable(checkInForm.password, enabled) { passwordChange -> onFormChange?.invoke(checkInForm.copy(password = passwordChange)) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}


// endregion

// Main problem section of the check-in form: a row with a label and
// a text area for the customer's main problem.
@Composable
fun MainProblemComposable(checkInForm: CheckInForm, enabled: Boolean, onFormChange: ((CheckInForm) -> Unit)? = null) {

    // Focus flag of the text area, used only to color the label; it is updated from the focus
    // state the text area reports.
    val isFocused = remember { mutableStateOf(false) }

    // The when has only an else branch, so every device type gets the same placeholder.
    // replaceFirstChar upper-cases the first character only when it is lower case: "abc" becomes
    // "Abc", while "Abc" or "1bc" stay as they are.
    val placeHolder = when (checkInForm.deviceType) {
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
            // Same capitalisation rule as the placeholder, then an asterisk is appended to mark
            // the field as required. The label turns the accent color while the text area has
            // focus.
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
        // A 756.dp column with 31.dp start padding, so the text area begins a fixed gap after the
        // 180.dp label column.
        Column(modifier = Modifier.width(756.dp).padding(start = 31.dp)) {
            // The text area shows mainProblem, is disabled when enabled is false, and reports the
            // full text on each change. An empty text becomes a null customerConcern, while any
            // non-empty text is stored as both mainProblem and customerConcern and replaces
            // issuesSelected with a new empty list. For example, typing "x" clears previously
            // picked issues, while erasing back to "" keeps whatever issuesSelected holds.
            ManualFormCustomTextArea(
                checkInForm.mainProblem,
                placeHolder = placeHolder,
                disabled = !enabled,
                onFocusChange = {
                    isFocused.value = it.isFocused
                },
                textValue = {
                    val customerConcern = it.ifEmpty {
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

// Helpers for the check-in form: the device banner, the manual test form's copy
// action, and the form's focus handling and change notifications.

@Composable
fun DeviceBannerComposable(
    deviceType: DeviceTypes,
    testType: DeviceTestTypes,
    width: Dp = 201.dp,
    height: Dp = 639.dp,
) {
	// Picks the banner asset from the device type and, for smartphones and tablets, also from the
	// test type. For example, TABLET with ANDROID gives the android tablet image, while SMARTWATCH
	// ignores the test type. Both whens are used as values and so must cover every enum constant;
	// adding a constant to DeviceTypes or DeviceTestTypes stops compilation until a path is chosen
	// here.
	val image = when (deviceType) {
		DeviceTypes.SMARTPHONE -> when (testType) {
			DeviceTestTypes.IOS -> "images/iphone_vertical_banner.png"
			DeviceTestTypes.ANDROID -> "images/android_vertical_banner.png"
			DeviceTestTypes.MANUAL -> "images/smartphone_vertical_banner.png"
		}
		DeviceTypes.SMARTWATCH -> "images/smartwatch_vertical_banner.png"
		DeviceTypes.TABLET -> when (testType) {
			DeviceTestTypes.IOS -> "images/ipad_vertical_banner.png"
			DeviceTestTypes.ANDROID -> "images/android_tablet_vertical_banner.png"
			DeviceTestTypes.MANUAL -> "images/tablet_vertical_banner.png"
		}
		DeviceTypes.COMPUTER -> "images/computer_vertical_banner.png"
		DeviceTypes.GAME_CONSOLE -> "images/console_vertical_banner.png"
		DeviceTypes.LAPTOP -> "images/laptop_vertical_banner.png"
		DeviceTypes.OTHER -> "images/other_vertical_banner.png"
	}
	// The image is loaded through svgResource from the chosen path and sized to width by height,
	// 201.dp by 639.dp unless the caller passes other values. ContentScale.Fit scales it uniformly
	// so it lies fully inside that box.
	Image(
		painter = svgResource(image),
		contentDescription = "",
		modifier = Modifier.width(width = width).height(height = height),
		contentScale = ContentScale.Fit,
	)
}

// Marks the copy button as hovered while the pointer is over it.
private fun AwaitPointerEventScope.updateCopyFocus(copyFocused: MutableState<Boolean>, focused: Boolean) {
	// Writing through the MutableState lets any composable reading copyFocused recompose with the
	// new hover value.
	copyFocused.value = focused
}

/**
 * Copies the ticket's uuid to the clipboard as plain text, then calls onCopyId on the screen
 * model. The clipboard is set first, so the id is already there when onCopyId runs.
 */
private fun copyTicketId(state: TicketsCheckInFormScreenModel.State, clipboardManager: ClipboardManager, screenModel: TicketsCheckInFormScreenModel) {
	clipboardManager.setText(AnnotatedString(state.ticket.uuid))
	screenModel.onCopyId()
}

/**
 * Clears focus from whatever holds it by launching a coroutine in the given scope with
 * launchDefault and running clearFocus inside withUIContext. The call returns at once, and focus
 * is cleared only once that coroutine runs.
 */
private fun removeSearchFocus(coroutineScope: CoroutineScope, focusManager: FocusManager) {
	coroutineScope.launchDefault {
		withUIContext { focusManager.clearFocus() }
	}
}

/**
 * Forwards the form to the callback when one is set. With a null callback nothing happens and the
 * expression yields null instead of Unit.
 */
private fun notifyFormChange(onFormChange: ((CheckInForm) -> Unit)?, it: CheckInForm) = onFormChange?.invoke(it)

// Clears the search focus when the effect starts; nothing is done on dispose.
private fun DisposableEffectScope.searchFocusEffect(coroutineScope: CoroutineScope, focusManager: FocusManager): DisposableEffectResult {
	// Runs each time the effect starts, that is, when it enters the composition and again whenever
	// its keys change, so every start clears focus. The empty onDispose supplies the result
	// DisposableEffect requires.
	removeSearchFocus(coroutineScope, focusManager)
	return onDispose { }
}

// Private helpers that draw the pattern path over the dot grid and add or remove a dot from the
// hovered set on pointer events.
private fun DrawScope.drawPatternPath(
    devicePassword: String,
    path: Path,
    pathColor: Color,
) {
    // Saves the canvas state and restores it in finally, so the canvas is restored even if
    // building or drawing the path throws. The Path argument is only appended to and never reset,
    // so the caller needs to pass a fresh or reset Path for each draw, or earlier segments are
    // drawn again.
    drawContext.canvas.save()
    try {
        // The password is split on dashes and each piece is parsed as an integer. Pieces that are
        // not numbers, or numbers outside 1 to 9, match no branch and add nothing; an empty
        // password gives one empty piece, so the path stays empty. Dot columns sit at width/4 -
        // 3.dp, width/2 and width - width/4 + 3.dp. Dot rows sit at width/4 - 3.dp, height/2 and
        // width - width/4 + 3.dp, so the grid is symmetric only when width equals height.
        devicePassword.split("-").forEachIndexed { index, item ->
            when (item.toIntOrNull()) {
                1 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        // Only the first piece moves the pen; the following lineTo to the same
                        // point adds a zero-length segment, and later pieces extend the line from
                        // the previous dot. Worked example on a 200 px square with 3.dp equal to 3
                        // px: "1-5-9" gives moveTo(47, 47), lineTo(47, 47), lineTo(100, 100),
                        // lineTo(153, 153), a diagonal from top-left to bottom-right. If the first
                        // piece is not a valid dot, no moveTo happens.
                        path.moveTo(
                            size.width / 4f - 3.dp.toPx(),
                            size.width / 4f - 3.dp.toPx(),
                        )
                    }

                    path.lineTo(
                        size.width / 4f - 3.dp.toPx(),
                        size.width / 4f - 3.dp.toPx(),
                    )
                }
                2 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        path.moveTo(
                            size.width / 2f,
                            size.width / 4f - 3.dp.toPx(),
                        )
                    }

                    // Top-middle dot: x is the horizontal center, y is the top row.
                    path.lineTo(size.width / 2f, size.width / 4f - 3.dp.toPx())
                }
                3 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        // Right column at width - width/4 + 3.dp, the mirror of the left column's
                        // width/4 - 3.dp about the center. With 200 px that is 153 against 47.
                        path.moveTo(
                            size.width - size.width / 4f + 3.dp.toPx(),
                            size.width / 4f - 3.dp.toPx(),
                        )
                    }
                    path.lineTo(
                        size.width - size.width / 4f + 3.dp.toPx(),
                        size.width / 4f - 3.dp.toPx(),
                    )
                }
                4 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //
                    if (index == 0) {
                        // The middle row takes its y from half the height, while the top and
                        // bottom rows derive theirs from the width.
                        path.moveTo(
                            size.width / 4f - 3.dp.toPx(),
                            size.height / 2f,
                        )
                    }
                    path.lineTo(
                        size.width / 4f - 3.dp.toPx(),
                        size.height / 2f,
                    )
                }
                5 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        // Center dot, at half the width and half the height.
                        path.moveTo(
                            size.width / 2f,
                            size.height / 2f,
                        )
                    }
                    path.lineTo(size.width / 2f, size.height / 2f)
                }
                6 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width - size.width / 4f + 3.dp.toPx(),
                            size.height / 2f,
                        )
                    }
                    path.lineTo(
                        size.width - size.width / 4f + 3.dp.toPx(),
                        size.height / 2f,
                    )
                }
                7 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        // Bottom row: y is width - width/4 + 3.dp, computed from the width like
                        // the top row.
                        path.moveTo(
                            size.width / 4f - 3.dp.toPx(),
                            size.width - size.width / 4f + 3.dp.toPx(),
                        )
                    }
                    path.lineTo(
                        size.width / 4f - 3.dp.toPx(),
                        size.width - size.width / 4f + 3.dp.toPx(),
                    )
                }
                8 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width / 2f,
                            size.width - size.width / 4f + 3.dp.toPx(),
                        )
                    }
                    path.lineTo(
                        size.width / 2f,
                        size.width - size.width / 4f + 3.dp.toPx(),
                    )
                }
                9 -> {
                    //        1 | 2 | 3
                    //        4 | 5 | 6
                    //        7 | 8 | 9
                    //

                    if (index == 0) {
                        path.moveTo(
                            size.width - size.width / 4f + 3.dp.toPx(),
                            size.width - size.width / 4f + 3.dp.toPx(),
                        )
                    }

                    path.lineTo(
                        size.width - size.width / 4f + 3.dp.toPx(),
                        size.width - size.width / 4f + 3.dp.toPx(),
                    )
                }
            }
        }
        // Strokes the whole path once, fully opaque, after all pieces are added. The stroke width
        // of 5.0f is in pixels, so its on-screen thickness varies with density, unlike the 3.dp
        // offsets used for the dot positions.
        drawPath(
            path,
            color = pathColor,
            alpha = 1f,
            style = Stroke(
                width = 5.0f,
            ),
        )
    } finally {
        drawContext.canvas.restore()
    }
}

/**
 * Adds a dot number to the hovered list only when it is not already there. The list therefore
 * holds each dot at most once, in the order the pointer first entered them.
 */
private fun SnapshotStateList<Int>.addPatternHover(
    number: Int,
    awaitPointerEventScope: AwaitPointerEventScope,
    event: PointerEvent
) {
    if (contains(number).not()) {
        add(number)
    }
}

/**
 * Removes the dot by value: on a MutableList<Int>, remove takes the element, not an index (that is
 * removeAt), so remove(3) drops dot 3 wherever it sits. The contains check makes exiting a dot
 * that was never added change nothing.
 */
private fun SnapshotStateList<Int>.removePatternHover(
    number: Int,
    awaitPointerEventScope: AwaitPointerEventScope,
    event: PointerEvent
) {
    if (contains(number)) {
        remove(number)
    }
}

// The pattern drawing and hover helpers above, for the pattern pad of the manual test form.
internal fun drawPatternPath(devicePassword: String, path: Path, pathColor: Color, scope: DrawScope) =
    scope.drawPatternPath(devicePassword, path, pathColor)

/**
 * Takes the hover list and pointer scope as plain arguments and forwards to addPatternHover, so an
 * entered dot is recorded once even if Enter arrives repeatedly.
 */
internal fun onDotEnter(hovers: SnapshotStateList<Int>, number: Int, scope: AwaitPointerEventScope, event: PointerEvent) =
    hovers.addPatternHover(number, scope, event)

/**
 * Counterpart of onDotEnter: it forwards to removePatternHover, so leaving a dot drops it from
 * hovers and leaving an unrecorded dot changes nothing.
 */
internal fun onDotExit(hovers: SnapshotStateList<Int>, number: Int, scope: AwaitPointerEventScope, event: PointerEvent) =
    hovers.removePatternHover(number, scope, event)
