package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.uiControls.IconButtonUI
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.uiControls.VerticalDividerUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.StringItem
import com.ralrovio.checkin.model.checkIn.CheckInTest
import dev.icerock.moko.resources.compose.stringResource

/*
 * Password section of the manual test form: the password type selector
 * followed by either the code password field or the pattern entry.
 */
@Composable
fun checkInManualTestFormPasswordTypeComposable(
    password: String,
    manualTest: CheckInTest.CheckInManualTest,
    enabled: Boolean,
    passwordFocus: MutableState<FocusRequester>,
    model: CheckInManualTestFormComponent.Model?
) {
    val passwordIsFocused = remember { mutableStateOf(false) }
    // Both flags are seeded from devicePasswordType only on first composition. After that they
    // change only through the selector's onChangeText, so a later manualTest with a different type
    // does not switch the visible field by itself.
    val codePassword = remember { mutableStateOf(manualTest.devicePasswordType == 2) }
    val patternPassword = remember { mutableStateOf(manualTest.devicePasswordType == 1) }
    val deleteIsFocus = remember { mutableStateOf(false) }


    // The first value of each StringItem is the key that onChangeText and the passwordType mapping
    // compare against. These strings must match those branches exactly, or a selection falls into
    // the else branch.
    val itemsPasswordType = mutableListOf(
        StringItem(
            "Pattern Password",
            stringResource(MR.strings.pattern_lock).replaceFirstChar {
                // This capitalises only the first character of the localized text, e.g. "pattern
                // lock" becomes "Pattern lock".
                if (it.isLowerCase()) it.titlecase() else it.toString()
            }
        ),
        StringItem(
            "Code Password",
            stringResource(MR.strings.password_code).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase() else it.toString()
            }
        )
    )
    Row(verticalAlignment = Alignment.CenterVertically){
        // 1 = pattern, 2 = code
        val passwordType = when(manualTest.devicePasswordType){
            1 -> "Pattern Password"
            2 -> "Code Password"
            else -> ""
        }

        // The trailing "*" marks the password type as a required field.
        val passwordTextFieldLabel = stringResource(MR.strings.password_type).
        replaceFirstChar { if (it.isLowerCase())
            it.titlecase() else it.toString() } +"*"

        Column {
            CheckInManualTestFormButtonSelector(
                text = passwordType,
                providedLabel = passwordTextFieldLabel,
                isFormEnabled = enabled,
                items = itemsPasswordType,
                onChangeText = {
                    when(it){
                        "Pattern Password"-> {
                            patternPassword.value = true
                            codePassword.value = false
                            // copy changes only devicePasswordType, so any devicePassword already
                            // entered is kept when the type is switched.
                            model?.onTestChange(manualTest.copy(devicePasswordType = 1))
                        }
                        "Code Password"-> {
                            patternPassword.value = false
                            codePassword.value = true
                            model?.onTestChange(manualTest.copy(devicePasswordType = 2))
                        }
                        else-> {
                            // Any unrecognised selection hides both entry areas and stores type 0,
                            // matching the empty selector text for types other than 1 and 2.
                            codePassword.value = false
                            patternPassword.value = false
                            model?.onTestChange(manualTest.copy(devicePasswordType = 0))
                        }
                    }
                }
            )
        }
        // The flags are always set as a pair by the selector, so at most one of the code and
        // pattern areas is shown. Both stay hidden for type 0.
        if (codePassword.value) {
            Column(modifier = Modifier.padding(start = 49.dp, end = 35.5.dp)) {
                VerticalDividerUI(
                    height = 70.dp
                )
            }
            Column(modifier = Modifier.width(155.dp)) {
                Text(
                    text = stringResource(MR.strings.checkins_device_manual_device_password).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }+"*",
                    color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Column(modifier = Modifier.width(282.dp).padding(start = 31.dp)) {
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = Color(0xFFF4F5F6),
                    contentColor = Color(0xFFF4F5F6)
                ) {
                    // The code password accepts only digits, through the filter, with maxSize 4.
                    // Each edit is written straight into the test through onTestChange.
                    ThemeTextField(
                        text = password,
                        modifier = Modifier.onFocusChanged { passwordIsFocused.value = it.isFocused },
                        focusRequester = passwordFocus.value,
                        leadingIcon = "",
                        placeHolder = "",
                        hasTrailingIcon = false,
                        enabled = enabled,
                        isSingleLine = true,
                        filter = { it.isDigit() },
                        maxSize = 4,
                        space = true,
                        isLetterOrDigit = true,
                        onChangeValue = {
                            model?.onTestChange(manualTest.copy(devicePassword = it))
                        }
                    )
                }
            }
        }

        if (patternPassword.value) {
            Column(modifier = Modifier.padding(start = 10.dp, end = 10.dp)) {
                VerticalDividerUI(
                    height = 70.dp
                )
            }
            Row(
                modifier = Modifier.width(400.dp),
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                Column(
                    modifier = Modifier.width(235.dp),
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(MR.strings.draw_your_pattern).replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase() else it.toString()
                        },
                        modifier = Modifier.padding(vertical = 10.dp).fillMaxWidth(),
                        color = if (passwordIsFocused.value) Color(0xFF626FF5) else Color(0xFF434343),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.regular,
                        textAlign = TextAlign.Start,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The Box stacks the delete button's column over the read-only pattern field.
                    // Both are 235.dp wide, and the overlay is 40.dp high, the same as the field's
                    // height.
                    Box {
                        Column(
                            modifier = Modifier
                                .width(235.dp)
                                .height(55.dp)
                        ) {
                            // The pattern is entered only through PatternCodeComposable. This
                            // field is read-only and has an empty onChangeValue, so it only
                            // displays the current value.
                            ThemeTextField(
                                text = password,
                                placeHolder = stringResource(MR.strings.pattern_order).replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase() else it.toString()
                                },
                                maxSize = 20,
                                onChangeValue = {},
                                readOnly = true,
                                hasTrailingIcon = true,
                                textStyle = TextStyle.Default,
                                height = 40.dp,
                                trailingIcon = "icons/circle-check.svg"
                            )
                        }
                        // Aligning to End places the delete button over the right edge of the
                        // field.
                        Column(
                            modifier = Modifier.width(235.dp).height(40.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.End
                        ) {
                            Column(
                                modifier = Modifier
                                    .padding(5.dp)
                                    .onPointerEvent(PointerEventType.Enter) {
                                        deleteIsFocus.value = true
                                    }
                                    .onPointerEvent(PointerEventType.Exit) {
                                        deleteIsFocus.value = false
                                    }
                                    .size(30.dp)
                            ) {
                                // The delete button is shown only when there is a pattern to
                                // clear. Clicking it resets devicePassword to an empty string.
                                if (password.isNotEmpty()) {
                                    IconButtonUI(
                                        onClick = {
                                            model?.onTestChange(manualTest.copy(devicePassword = ""))
                                        },
                                        icon = "icons/delete-pattern.svg",
                                        hoverIcon = "icons/delete-pattern-hover.svg",
                                        themedIcon = true,
                                        iconSize = 25.dp,
                                        buttonSize = 25.dp,
                                        backgroundColor = Color(0xFFEFEFEF),
                                    )
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.width(10.dp))
                // Each change to the drawn pattern replaces devicePassword through onTestChange.
                // inputMode follows the form's enabled flag, so a disabled form shows the pattern
                // without allowing edits.
                PatternCodeComposable(
                    manualTest.devicePassword,
                    inputMode = enabled,
                    onChange = {
                        model?.onTestChange(manualTest.copy(devicePassword = it))
                    }
                )
            }
        }
    }
}
