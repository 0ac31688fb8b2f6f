/*
 * Draws the sign-up screen for a SignUpComponent.Model, plus a modal popup that can appear over
 * it. The composable reads the model's state and forwards user actions back to the model's
 * callbacks. Field edits and validation errors go out through SignUpForm, and account creation
 * goes through onCreateUser. The state drives the header check icon, the button's enabled flag,
 * the spinner shown in place of the button, and the popup's visibility.
 */
package com.ralrovio.checkin.login.signUp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.IconState
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.user.profile.SignUpForm
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun SignUpComponent.Model.SignUpComposable() {
    // Subscribing turns the model's observable state into Compose state, so each new state value
    // recomposes this whole screen.
    val state by this.state.subscribeAsState()
    // The URI handler is captured here because the popup's content lambda below needs it to open
    // an external page.
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This row starts at 120 dp, while the rows below start at 112 dp.
        Row(
            modifier = Modifier.padding(start = 120.dp, top = 110.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.padding(end = 21.dp),
            ) {
                // allowContinue is the same flag that enables the create-account button, so the
                // check icon tracks whether the form may be submitted; the two colors and the 34
                // dp size are passed positionally.
                IconState(
                    state.allowContinue, Icons.Rounded.Check, Color(0xFF818CF7),
                    Color(0xFF777777), 34.dp
                )
            }
            Column {
                Text(
                    text = stringResource(MR.strings.login_sign_up),
                    fontFamily = Manrope.black, fontWeight = FontWeight(800), fontSize = 47.sp,
                    color = Color(0xFF434343), lineHeight = 64.sp
                )
            }
        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 39.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(MR.strings.login_sign_up_form),
                fontFamily = Roboto.light, fontSize = 24.sp,
                color = Color(0xFF434343), lineHeight = 34.sp,
            )
        }
        // The Column fixed at 100 dp wide limits the divider to a short rule instead of the full
        // row width.
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 26.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.width(100.dp),
            ) {
                Divider(
                    color = Color(0xFFC0BDCC),

                    )
            }
        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 30.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column {
                // All arguments are positional, so their order must match SignUpForm's parameter
                // list exactly. Several lambdas have the same shape, so a swap would still compile
                // but would send a field's errors or edits to the wrong model handler.
                SignUpForm(
                    state.user,
                    state.checkTermsAndPrivacy,
                    { onFirstNameError(it) },
                    { onLastNameError(it) },
                    { onEmailError(it) },
                    { onPasswordError(it) },
                    { onConfirmPasswordError(it) },
                    { onConfirmEmailError(it) },
                    { onCheckTermsPrivacy(it) },
                    { onClickTermsURL() },
                    { onClickPrivacyURL() },
                    { onUserChange(it) }
                )
            }
        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 26.dp),
            verticalAlignment = Alignment.Top
        ) {
            // While state.loading is true the button is not composed at all, so onCreateUser
            // cannot be triggered again until loading ends.
            if (state.loading) LoadingComposableUI()
            else {
                // allowContinue is passed as well, so the button also depends on the form's
                // current validity and not only on loading.
                ThemeButton(
                    { onCreateUser() }, text = stringResource(MR.strings.login_sign_up_create_account),
                    allowContinue = state.allowContinue
                )
            }

        }
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.padding(end = 10.dp),
            ) {
                Text(
                    text = stringResource(MR.strings.login_sign_up_already_member),
                    fontFamily = Roboto.light, fontSize = 16.sp,
                    color = Color(0xFF777777), lineHeight = 19.sp,
                )
            }
            Column(
            ) {
                // underlineVisible is named but sits in its own third position, so Kotlin still
                // binds the TextStyle that follows positionally to the fourth parameter.
                LinkButtonComposable(
                    {
                       // goToLogin is the model's navigation callback; this screen keeps no state
                       // of its own to reset first.
                       goToLogin()
                    },
                    stringResource(MR.strings.login_sign_up_login),
                    underlineVisible = false,
                    TextStyle(
                        color = Color(0xFF434343), fontSize = 16.sp,
                        fontWeight = FontWeight.Normal, fontFamily = Roboto.bold, lineHeight = 19.sp
                    )
                )
            }
        }
    }
    // The popup is emitted after the main Column and shown only while state.showCprModal is true.
    // onDismiss is empty, so the popup's own dismiss request changes nothing. The model hears
    // about the popup closing only through onCloseCprModal on the first button.
    PopupUI(
        visible = state.showCprModal,
        onDismiss = {},
        height = 300.dp, width = 438.dp,
        content = {
            Surface(
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.padding(
                    start = 25.dp, top = 10.dp, end = 25.dp, bottom = 20.dp
                )
                    .fillMaxHeight().fillMaxWidth(),
                color = Color(0xFFF4F5F6),
                contentColor = Color(0xFFF4F5F6),
            ) {
                // The white background here is drawn inside the rounded, light-gray Surface.
                // Centered arrangement stacks the icon, headline, description and buttons in the
                // middle of the available height.
                Column(
                    modifier = Modifier.background(Color.White),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.padding(bottom = 20.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The SVG is loaded by its resource path, and "trust" is passed as the
                        // image's content description.
                        Image(painter = svgResource("icons/progress-check-icon.svg"),
                            "trust", modifier = Modifier.size(50.dp), contentScale = ContentScale.Fit
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // fillMaxWidth on the row plus TextAlign.Center keeps the headline
                        // centered even when it wraps onto several lines.
                        Text(
                            text = stringResource(MR.strings.adcentral_pro_legend),
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto.regular,
                            fontSize = 21.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp,
                            color = Color(0xFF434343)
                        )
                    }
                    // Adds a fixed 10 dp gap between the headline and the description.
                    Spacer(Modifier.height(10.dp))
                    Row(
                        modifier = Modifier.padding(bottom = 35.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(MR.strings.cpr_complete_process),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.light,
                            fontSize = 15.sp,
                            lineHeight = 17.sp,
                            color = Color(0xFF777777)
                        )
                    }
                    // Each button is 149 dp wide and the spacer adds 22 dp, so this row needs 149
                    // + 22 + 149 = 320 dp. That fits inside the surface's padded width when the
                    // popup gives its content the full 438 dp (438 − 25 − 25 = 388 dp).
                    Row(
                        modifier = Modifier.padding(bottom = 20.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                        ) {
                            // allowContinue is hard-coded to true, so both popup buttons stay
                            // enabled whatever the form state is. isOutline sets this button apart
                            // from the one beside it.
                            ThemeButton(
                                onClick = { onCloseCprModal() }, allowContinue = true,
                                width = 149.dp, height = 44.dp , isOutline = true,
                                text = stringResource(MR.strings.cpr_signup_later)
                            )
                        }
                        Spacer(Modifier.width(22.dp))
                        Column(
                        ) {
                            // This button opens a fixed external sign-up address through the
                            // platform URI handler. It does not call the model, so showCprModal
                            // stays as it was.
                            ThemeButton(
                                onClick = { uriHandler.openUri("https://app.example/cpr-signUp") },
                                allowContinue = true,
                                width = 149.dp, height = 44.dp,
                                text = stringResource(MR.strings.cpr_signup_now)
                            )
                        }
                    }

                }
            }
        }
    )

}
