/*
 * Renders the phone-number sign-in screen as a Compose extension on
 * LoginPhoneNumberComponent.Model, reading the model's state and sending each user action back to
 * the model's methods. The state fields language, code, number, allowContinue and loading drive
 * the language dropdown, phone field, check icon and continue button. Edits flow back through
 * setCode, setNumber and onSetLanguage, while login, onRegister and onLoginEmail handle the
 * actions. The screen is a full-size column: a top block holds the form, and a bottom row holds
 * the email sign-in link.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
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
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun LoginPhoneNumberComponent.Model.LoginPhoneNumberComposable() {
    // subscribeAsState turns the model's state value into Compose State, so each new published
    // value recomposes this screen. Because state is a delegated local, every read, including
    // inside the onDone lambda, fetches the value current at that moment rather than the one from
    // when the lambda was built.
    val state by this.state.subscribeAsState()
    // With SpaceBetween and exactly two children, the form block stays at the top and the email
    // row sits at the bottom, with all leftover height as the gap between them.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // fillMaxWidth together with Arrangement.End pushes the language label and
                // dropdown to the right edge, 66dp in from it and 74dp below the top, independent
                // of the form's left inset.
                Row(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 74.dp, end = 66.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(MR.strings.language_input),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.regular,
                            letterSpacing = -0.1.sp,
                            lineHeight = 24.sp
                        )
                    }
                    Column(
                        modifier = androidx.compose.ui.Modifier.padding(start = 16.dp)
                    ) {
                        // The dropdown displays state.language and forwards the picked value to
                        // onSetLanguage; the shown choice follows state.language, so it updates
                        // when the model publishes new state.
                        SelectLanguageDropDown(state.language) {
                            onSetLanguage(it)
                        }
                    }
                }
                // This row and every form row after it use the same 112dp start padding, so the
                // title, welcome text, divider, phone field, continue button and register link
                // share one left edge; changing one inset without the others breaks that
                // alignment.
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(start = 112.dp, top = 163.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = androidx.compose.ui.Modifier.padding(end = 21.dp)
                    ) {
                        // IconState receives state.allowContinue along with the check icon, two
                        // colors and a 34dp size, so the icon beside the title changes with the
                        // same flag that enables the continue button.
                        IconState(
                            state.allowContinue,
                            Icons.Rounded.Check,
                            Color(0xFF818CF7),
                            Color(0xFF777777),
                            34.dp
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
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
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(start = 112.dp, top = 39.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(MR.strings.login_sign_in_welcome),
                        color = Color(0xFF434343),
                        fontSize = 24.sp,
                        fontFamily = Roboto.light,
                        lineHeight = 34.sp
                    )
                }
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(start = 112.dp, top = 26.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Divider spans its parent's width, so this 100dp-wide column is what limits
                    // it to a short rule under the welcome text; removing the width would stretch
                    // it across the row.
                    Column(
                        modifier = androidx.compose.ui.Modifier.width(100.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Divider(color = Color(0xFFC0BDCC))
                    }
                }
                // padding comes before width, so the 400dp applies to the phone field itself and
                // the row's outer width becomes 112 + 400 = 512dp; swapping the order would make
                // the padding eat into the 400dp.
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(start = 112.dp, top = 83.71.dp)
                        .width(400.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The field shows state.code and state.number and routes each edit to setCode
                    // or setNumber. What it displays comes from the published state, so input
                    // appears only after the model updates code or number. The 80dp codeWidth
                    // gives a fixed-width code part beside the number.
                    ThemePhoneField(
                        state.code,
                        state.number,
                        stringResource(MR.strings.checkins_device_customer_phone_number),
                        codeWidth = 80.dp,
                        textStyle = TextStyle(
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = Roboto.light,
                            lineHeight = 26.sp
                        ),
                        onCodeChange = { setCode(it) },
                        onPhoneChange = { setNumber(it) },
                        onDone = {
                            // Submitting from the keyboard only logs in once the input is valid
                            if (state.allowContinue) login()
                        }
                    )
                }
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(start = 112.dp, top = 84.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // While state.loading is true, the continue button is replaced by the loading
                    // indicator and is not composed at all. Otherwise, ThemeButton calls login and
                    // takes state.allowContinue as its third argument, the same flag the keyboard
                    // submit checks.
                    if (state.loading)
                        LoadingComposableUI()
                    else
                        ThemeButton(
                            { login() },
                            stringResource(MR.strings.login_sign_in_continue),
                            state.allowContinue
                        )
                }
                // CenterVertically lines up the smaller "no account" prompt with the register
                // link, even though they use different fonts.
                Row(
                    modifier = androidx.compose.ui.Modifier.padding(start = 112.dp, top = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = androidx.compose.ui.Modifier.padding(end = 10.dp)
                    ) {
                        Text(
                            text = stringResource(MR.strings.login_sign_in_no_account),
                            color = Color(0xFF777777),
                            fontSize = 16.sp,
                            fontFamily = Roboto.light,
                            lineHeight = 19.sp
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Tapping the register link calls onRegister. Its bold style matches the
                        // email link at the bottom, but without a lineHeight, so its height comes
                        // from the font.
                        LinkButtonComposable(
                            { onRegister() },
                            stringResource(MR.strings.login_sign_in_register),
                            styleText = TextStyle(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                color = Color(0xFF434343),
                                fontFamily = Roboto.bold,
                            )
                        )
                    }
                }

            }
        }
        // The 650dp start padding pushes the email option far to the right. fillMaxWidth comes
        // after the padding, so the row fills only the width left over. The 50dp bottom padding
        // keeps it off the screen edge where SpaceBetween places it.
        Row(
            modifier = androidx.compose.ui.Modifier.padding(
                start = 650.dp,
                bottom = 50.dp
            )
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = androidx.compose.ui.Modifier.padding(end = 10.dp)
            ) {
                // The mail icon is loaded from icons/mail.svg through svgResource.
                // ContentScale.FillHeight scales it to the 38dp height, and its width follows the
                // image's aspect ratio.
                Image(
                    svgResource("icons/mail.svg"),
                    contentDescription = "",
                    contentScale = ContentScale.FillHeight,
                    modifier = androidx.compose.ui.Modifier.height(38.dp)
                )
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Tapping this link hands control to onLoginEmail. It is the only way from this
                // screen to email sign-in, and it sits apart from the phone form at the bottom of
                // the screen.
                LinkButtonComposable(
                    { onLoginEmail() },
                    stringResource(MR.strings.login_sign_in_use_email),
                    styleText = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        color = Color(0xFF434343),
                        fontFamily = Roboto.bold,
                        lineHeight = 22.sp
                    )
                )
            }
        }
    }
}
