/*
 * Draws the forgot-password screen as a Compose extension on ForgotPasswordComponent.Model,
 * reading everything it shows from the model's state and sending every user action back through
 * the model's callbacks. It subscribes to the state once, so each change recomposes the screen.
 * The phone field reports country-code and number edits to their handlers. The continue button is
 * enabled from the state's allowContinue flag and calls onSendCode. A link calls onLogin.
 */
package com.ralrovio.checkin.login.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun ForgotPasswordComponent.Model.ForgotPasswordComposable() {

    // The local delegate shadows the receiver's state property; the right side still refers to the
    // receiver's property. Each read through the delegate gets the current snapshot, and a change
    // triggers recomposition.
    val state by state.subscribeAsState()

    Column(Modifier.fillMaxSize()) {
        // Every row uses the same 112dp start padding so the screen shares one left edge. Changing
        // it in one row misaligns that row.
        Row(modifier = Modifier.padding(start = 112.dp, top = 200.dp)) {
            Text(
                text = stringResource(MR.strings.login_forgot_password),
                color = Color(0xFF434343),
                fontSize = 47.sp,
                lineHeight = 34.sp,
                fontFamily = Manrope.bold
            )
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 40.dp)) {
            Text(
                text = stringResource(MR.strings.login_forgot_password_enter_number_1),
                color = Color(0xFF434343),
                fontSize = 22.sp,
                fontFamily = Roboto.light
            )
        }
        // This row has no top padding, so it reads as a second line of the sentence in the row
        // above.
        Row(modifier = Modifier.padding(start = 112.dp)) {
            Text(
                text = stringResource(MR.strings.login_forgot_password_enter_number_2),
                color = Color(0xFF434343),
                fontSize = 22.sp,
                fontFamily = Roboto.light
            )
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 40.dp)) {
            // The fixed-width column limits the divider to a 100dp rule instead of letting it span
            // the screen.
            Column(modifier = Modifier.width(100.dp)) {
                Divider(color = Color(0xFFC0BDCC))
            }
        }
        // The 400dp width bounds the whole phone field, and 80dp of that goes to the country-code
        // part.
        Row(modifier = Modifier.padding(start = 112.dp, top = 60.dp).width(400.dp)) {
            ThemePhoneField(
                code = state.countryCode,
                phoneNumber = state.phoneNumber,
                label = stringResource(MR.strings.checkins_device_customer_phone_number),
                onCodeChange = { it -> onSetCountryCode(it) },
                onPhoneChange = { it -> onSetPhoneNumber(it) },
                textStyle = TextStyle(
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 26.sp,
                    fontFamily = Roboto.light
                ),
                codeWidth = 80.dp
            )
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 40.dp)) {
            // The button stays disabled until the state sets allowContinue, so onSendCode cannot
            // fire before then.
            ThemeButton(
                onClick = { onSendCode() },
                text = stringResource(MR.strings.login_sign_in_continue),
                enabled = state.allowContinue
            )
        }
        // Centers the plain prompt text against the link button vertically, because the two use
        // different fonts and styles.
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    text = stringResource(MR.strings.login_forgot_password_nevermind),
                    fontFamily = Roboto.light
                )
            }
            Column {
                // The link is given its own full text style rather than inheriting one, so it
                // appears in bold next to the light prompt.
                LinkButtonComposable(
                    onClick = { onLogin() },
                    text = stringResource(MR.strings.login_sign_up_login),
                    textStyle =
                    TextStyle(
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.bold

                    )
                )
            }
        }
    }
}
