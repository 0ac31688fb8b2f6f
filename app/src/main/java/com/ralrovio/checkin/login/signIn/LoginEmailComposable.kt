/*
 * Draws the email-and-password sign-in screen as an extension on LoginEmailComponent.Model. It
 * reads the model's state through subscribeAsState and sends every user action back to the model's
 * methods: language change, email, password, forgot password, login, register and phone login.
 * Most shown values come straight from state, such as the language, password, allowContinue and
 * loading. The email is the exception: it lives in a local remembered copy that is seeded from
 * state once. The layout uses fixed dp offsets, and the outer SpaceBetween column pins the
 * phone-login row to the bottom.
 */
package com.ralrovio.checkin.login.signIn

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.IconState
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.SelectLanguageDropDown
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemePasswordField
import com.ralrovio.checkin.base.uiControls.ThemeTextField
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.utils.Regexs
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun LoginEmailComponent.Model.LoginEmailComposable() {
    // subscribeAsState turns the model's state value into Compose State, so each new state it
    // emits recomposes this function with the fresh fields.
    val state by this.state.subscribeAsState()

    // SpaceBetween with two children keeps the whole form at the top and pushes the phone-login
    // row to the bottom edge of the screen.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row {
            Column {
                // Arrangement.End pushes the language label and dropdown to the right, 66 dp in
                // from the edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 74.dp, end = 66.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(
                            text = stringResource(MR.strings.language_input),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.regular,
                            lineHeight = 24.sp,
                            letterSpacing = -0.1.sp,
                        )
                    }
                    Column(modifier = Modifier.padding(start = 16.dp)) {
                        // The dropdown shows state.language and only reports the choice, so the
                        // shown language changes only after onSetLanguage updates the state.
                        SelectLanguageDropDown(
                            language = state.language,
                            onChangeLanguage = { selected -> this@LoginEmailComposable.onSetLanguage(selected) }
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(start = 112.dp, top = 57.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.padding(end = 21.dp)) {
                        // The check icon follows state.allowContinue, the same flag that enables
                        // the continue button below. The icon therefore turns from grey to accent
                        // exactly when the button becomes usable.
                        IconState(
                            active = state.allowContinue,
                            icon = Icons.Rounded.Check,
                            activeColor = Color(0xFF818CF7),
                            inactiveColor = Color(0xFF777777),
                            size = 34.dp
                        )
                    }
                    Column {
                        Text(
                            text = stringResource(MR.strings.login_sign_in_login),
                            color = Color(0xFF434343),
                            fontSize = 47.sp,
                            fontWeight = FontWeight(800),
                            fontFamily = Manrope.black,
                            lineHeight = 64.sp
                        )
                    }
                }
                Row(modifier = Modifier.padding(start = 112.dp, top = 39.dp)) {
                    Text(
                        text = stringResource(MR.strings.login_sign_in_welcome),
                        color = Color(0xFF434343),
                        fontSize = 24.sp,
                        fontFamily = Roboto.light,
                        lineHeight = 34.sp
                    )
                }
                // The short 100 dp divider sits under the welcome text and lines up with the 112
                // dp left edge that every form row shares.
                Row(modifier = Modifier.padding(start = 112.dp, top = 26.dp)) {
                    Column(modifier = Modifier.width(100.dp)) {
                        Divider(color = Color(0xFFC0BDCC))
                    }
                }
                Row(modifier = Modifier.padding(start = 112.dp, top = 44.dp)) {
                    Column(modifier = Modifier.width(430.dp)) {
                        // remember has no key, so state.email is read only on the first
                        // composition. Later changes to state.email from the model do not reach
                        // the field unless this composable leaves the composition and re-enters
                        // it.
                        var email by remember { mutableStateOf(state.email) }

                        ThemeTextField(
                            value = email,
                            label = stringResource(MR.strings.checkins_device_customer_email_address),
                            placeholder = stringResource(MR.strings.checkins_device_customer_email_address_placeholder),
                            validationRegex = Regexs.EMAIL,
                            errorText = "* " + stringResource(MR.strings.checkins_device_customer_insert_valid_email),
                            onValueChange = { value ->
                                email = value
                                this@LoginEmailComposable.setEmail(value.lowercase())
                            },
                            onValidation = { status ->
                                this@LoginEmailComposable.onEmailError(status)
                            },
                            textStyle = TextStyle(
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = Roboto.light,
                                lineHeight = 26.sp
                            ),
                            keyboardType = KeyboardType.Email,
                            height = 80.dp
                        )
                    }
                }
                Row(modifier = Modifier.padding(start = 112.dp, top = 27.dp)) {
                    Column(modifier = Modifier.width(430.dp)) {
                        // The password has no local copy, so typed characters appear only after
                        // setPassword updates state.password and the screen recomposes. Unlike the
                        // email, the password is passed on as typed, with no case change.
                        ThemePasswordField(
                            value = state.password,
                            label = stringResource(MR.strings.base_user_password),
                            placeholder = stringResource(MR.strings.base_user_password),
                            style = TextStyle(
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = Roboto.light,
                                lineHeight = 26.sp
                            ),
                            onValueChange = { value ->
                                this@LoginEmailComposable.setPassword(value)
                            },
                            height = 80.dp
                        )
                    }
                }
                // The link starts 373 dp from the left, which is 261 dp past the 112 dp edge of
                // the 430 dp field column. This sets it under the right part of the password
                // field.
                Row(modifier = Modifier.padding(start = 373.dp, top = 20.dp)) {
                    LinkButtonComposable(
                        onClick = { this@LoginEmailComposable.onForgotPassword() },
                        title = stringResource(MR.strings.login_sign_in_forgot),
                        style = TextStyle(
                            color = Color(0xFF363636),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.bold,
                            lineHeight = 26.sp
                        )
                    )
                }
                Row(modifier = Modifier.padding(start = 112.dp, top = 59.dp)) {
                    // While state.loading is true, the button is swapped for a spinner, so login
                    // cannot be tapped again until loading ends. When it is shown, the button is
                    // also gated by allowContinue.
                    if (state.loading.not()) {
                        ThemeButton(
                            onClick = { this@LoginEmailComposable.login() },
                            title = stringResource(MR.strings.login_sign_in_continue),
                            enabled = state.allowContinue
                        )
                    } else {
                        LoadingComposableUI()
                    }
                }
                // The prompt text and the register link share a row and are centred on each other
                // vertically, with 10 dp between them.
                Row(
                    modifier = Modifier.padding(start = 112.dp, top = 26.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.padding(end = 10.dp)) {
                        Text(
                            text = stringResource(MR.strings.login_sign_in_no_account),
                            color = Color(0xFF777777),
                            fontSize = 16.sp,
                            fontFamily = Roboto.light,
                            lineHeight = 19.sp
                        )
                    }
                    Column {
                        LinkButtonComposable(
                            onClick = { this@LoginEmailComposable.onRegister() },
                            title = stringResource(MR.strings.login_sign_in_register),
                            style = TextStyle(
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
        // This row is the second child of the SpaceBetween column, so it sits at the bottom of the
        // screen, 50 dp up from the edge and 670 dp from the left.
        Row(
            modifier = Modifier.padding(start = 670.dp, bottom = 50.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.padding(end = 10.dp)) {
                // FillHeight scales the SVG to the 38 dp height and keeps its aspect ratio, so its
                // width follows from the file's proportions.
                Image(
                    painter = svgResource(path = "icons/cellphone.svg"),
                    contentDescription = "",
                    modifier = Modifier.height(38.dp),
                    contentScale = ContentScale.FillHeight
                )
            }
            Column(modifier = Modifier.width(250.dp).padding(end = 10.dp)) {
                // The 70 dp vertical padding on the link makes its box much taller than its text.
                // The icon beside it stays centred because the row aligns its children with
                // CenterVertically.
                LinkButtonComposable(
                    onClick = { this@LoginEmailComposable.onLoginPhone() },
                    title = stringResource(MR.strings.login_sign_in_use_phone),
                    style = TextStyle(
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.bold,
                        lineHeight = 22.sp
                    ),
                    modifier = Modifier.padding(vertical = 70.dp)
                )
            }
        }
    }
}
