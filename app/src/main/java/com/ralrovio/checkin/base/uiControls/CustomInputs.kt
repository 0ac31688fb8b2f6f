/*
 * Compose form pieces for entering Wi‑Fi credentials: a network-name field, a password field with
 * a show/hide toggle button, and a checkbox for saving the credentials. The text fields show
 * whatever value the caller passes and send every edit back through onChange, so the caller owns
 * the entered text. The password field and the checkbox keep their own remembered UI state
 * (visibility, highlight, checked), which resets when they leave composition. An isError flag from
 * the caller turns the headings red and, for the network name, swaps in an error placeholder.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.onPointerEvent
import dev.icerock.moko.resources.compose.stringResource

/**
 * Keeps no state of its own; the field displays the caller's value and forwards each edit
 * unchanged to onChange.
 */
@Composable
fun WifiSsidInput(value: String, isError: Boolean, onChange: (String) -> Unit) {
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 15.dp, end = 35.dp, top = 0.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // Both rows use the same 15dp start padding plus a 20dp spacer, so the heading and the
            // field below it both begin 35dp from the left edge and line up.
            Spacer(modifier = Modifier.width(20.dp))
            // The heading turns red while isError is true and is dark gray otherwise, so the error
            // shows even before the user looks at the field.
            Text(
                text = stringResource(AR.strings.wifi_ssid),
                color = if (isError) Color(0xFFFF4141) else Color(0xFF434343),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // SpaceAround shares any leftover row width around the fixed-width field and the trailing
        // spacer.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 15.dp, end = 35.dp, top = 5.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Spacer(modifier = Modifier.width(20.dp))
                // The placeholder holds the error message only when isError is true; otherwise it
                // is an empty string, so no hint text appears in the field.
                ThemeTextField(value = value,
                    onValueChange = {
                        onChange(it)
                    },
                    modifier = Modifier.width(410.dp),
                    label = stringResource(AR.strings.network_name),
                    placeholder = if (isError) stringResource(AR.strings.wifi_ssid_doesnt_match_an_ssid) else "",
                    textStyle = TextStyle(fontSize = 14.sp),
                    height = 50.dp, isError = isError)
            }
            // Trailing gap that SpaceAround places alongside the field.
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}

/**
 * Same two-row layout as WifiSsidInput, plus a trailing button that switches the password between
 * masked and plain text.
 */
@Composable
fun WifiPasswordInput(value: String, isError: Boolean, onChange: (String) -> Unit) {
    // Starts false, so the password is masked on first display.
    val passwordVisibility = remember { mutableStateOf(false) }
    // Background of the toggle button: light gray when idle, light blue while hovered or focused.
    val colorButton = remember { mutableStateOf(Color(0xFFF4F5F6)) }
    // Gates the toggle click and picks the icon tint; hover and focus events write it together
    // with colorButton.
    val isButtonFocused = remember { mutableStateOf(false) }

    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 15.dp, end = 35.dp, top = 0.dp, bottom = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            Spacer(modifier = Modifier.width(20.dp))
            Text(
                text = stringResource(AR.strings.wifi_password),
                color = if (isError) Color(0xFFFF4141) else Color(0xFF434343),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 15.dp, end = 35.dp, top = 5.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Spacer(modifier = Modifier.width(20.dp))
                // Unlike the network-name field, the placeholder here is the "must not be empty"
                // message whether or not isError is set.
                ThemeTextField(
                    value = value,
                    onValueChange = { onChange(it) },
                    modifier = Modifier.width(410.dp),
                    label = stringResource(AR.strings.password),
                    placeholder = stringResource(AR.strings.wifi_ssid_or_wifi_password_must_not_be_empty),
                    height = 50.dp,
                    textStyle = TextStyle(fontSize = 14.sp),
                    visualTransformation = if (passwordVisibility.value
                    ) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardType = KeyboardType.Password,
                    isError = isError,
                    trailingIcon = {
                        Surface(
                            modifier = Modifier
                                .focusable()
                                .pointerHoverIcon(PointerIcon.Hand)
                                .onPointerEvent(PointerEventType.Enter) {
                                    // Pointer entering the button highlights it.
                                    isButtonFocused.value = true
                                    colorButton.value = Color(0xFFE3E6FC)
                                }
                                .onPointerEvent(PointerEventType.Exit) {
                                    // Pointer leaving clears the highlight, even if the button
                                    // still has keyboard focus.
                                    isButtonFocused.value = false
                                    colorButton.value = Color(0xFFF4F5F6)
                                }
                                .onFocusChanged {
                                    // Keyboard focus drives the same two states as hover, so
                                    // whichever event fired last decides the look and whether
                                    // clicks work.
                                    if (it.isFocused) {
                                        isButtonFocused.value = true
                                        colorButton.value = Color(0xFFE3E6FC)
                                    } else {
                                        isButtonFocused.value = false
                                        colorButton.value = Color(0xFFF4F5F6)
                                    }
                                }
                                .width(40.dp)
                                .height(40.dp),
                            shape = RoundedCornerShape(13.dp),
                            color = colorButton.value,
                            contentColor = colorButton.value,
                        ) {
                            // Centers the icon inside the 40x40dp rounded button.
                            Row(
                                modifier = Modifier.fillMaxSize(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The icon names the action: VisibilityOff while the text is shown
                                // (click to hide), Visibility while it is masked (click to show).
                                // The content description is an empty string.
                                Icon(
                                    imageVector = if (passwordVisibility.value) Icons.Filled.VisibilityOff
                                    else Icons.Filled.Visibility,
                                    "",
                                    modifier = Modifier.focusable()
                                        .focusRequester(FocusRequester())
                                        .pointerHoverIcon(PointerIcon.Hand)
                                        .background(colorButton.value)
                                        .clickable {
                                            // A click flips visibility only while the button is
                                            // highlighted. For example, after the pointer enters,
                                            // isButtonFocused is true, so a click turns false into
                                            // true and the password appears; a click arriving with
                                            // no hover or focus does nothing.
                                            if (isButtonFocused.value) {
                                                passwordVisibility.value = !passwordVisibility.value
                                            }
                                        },
                                    tint = if (isButtonFocused.value) Color(0xFF626FF5)
                                    else Color(0xFFC1C1C1),
                                )
                            }
                        }
                    }
                )
            }
            // Trailing gap, matching the network-name layout.
            Spacer(modifier = Modifier.width(10.dp))
        }
    }
}

/**
 * Keeps its own checked state starting at false; the caller cannot preset it and only learns of
 * changes through onChange.
 */
@Composable
fun WifiSaveCheck(onChange: (Boolean) -> Unit) {
    val check = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 15.dp, end = 15.dp, top = 5.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        Spacer(modifier = Modifier.width(10.dp))
        // The remembered state is updated before onChange runs, so the callback receives the new
        // value.
        CheckboxUI(checked = check.value, onCheckedChange = {
            check.value = it
            onChange(check.value)
        })
        // The label may wrap to at most two lines; 10dp padding keeps it clear of the checkbox.
        Text(
            text = stringResource(AR.strings.save_these_credentials_as_my_wifi_set_up_for_future),
            modifier = Modifier.padding(10.dp),
            color = Color(0xFF434343),
            fontSize = 12.sp,
            maxLines = 2
        )
        // End gap that mirrors the 10dp spacer before the checkbox.
        Spacer(modifier = Modifier.width(10.dp))
    }
}
