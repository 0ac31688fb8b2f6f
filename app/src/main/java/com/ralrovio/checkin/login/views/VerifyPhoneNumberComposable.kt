/*
 * Renders the phone-verification screen as an extension on a model whose state is observed, so
 * each state change recomposes the layout. That state decides what shows: while showCountDown is
 * true a countdown runs and its remaining time is displayed, otherwise a resend link takes its
 * place, and loading swaps the action buttons for a loading indicator. User events flow back as
 * calls on the model: code edits, verify, resend, cancel, countdown ticks and timeout. A focus
 * requester reported by the code form is kept locally so that resending can move focus back to the
 * form.
 */
package com.ralrovio.checkin.login.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.IconState
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.countDown
import com.ralrovio.checkin.base.views.VerifyPhoneNumberForm
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun VerifyPhoneNumberComponent.Model.VerifyPhoneNumberComposable() {

    // Delegating with by reads the subscribed value on every access, so each use of state below,
    // including inside lambdas run later, sees the latest value.
    val state by this.state.subscribeAsState()

    // Starts as a new FocusRequester and is replaced by the one the form passes to
    // onFocusRequesterChange. Because it is held in remembered MutableState, it survives
    // recomposition, and the resend click reads whichever requester is current.
    var digitOneFocusRequester by remember { mutableStateOf(FocusRequester()) }

    // countDown is called only while showCountDown is true, so it leaves composition when that
    // flag turns false. Its callbacks are remembered with this model as the key, so they stay the
    // same instances across recompositions and are rebuilt only for a different model.
    if (state.showCountDown) {
        countDown(
            state.expirationTime, onCountDownChange = remember(this) {
                { minutes, seconds ->
                    onCountDownChange(
                        minutes, seconds
                    )
                }
            }, onTimeout = remember(this) {
                { -> onTimeout() }
            })
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(
                start = 120.dp, top = 170.dp
            ), verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.padding(end = 21.dp)) {
                // The check icon follows allowContinue, drawn at 34 dp with the two colours given
                // for its two states.
                IconState(
                    state.allowContinue,
                    Icons.Rounded.Check,
                    Color(0xFF818CF7),
                    Color(0xFF777777),
                    34.dp
                )
            }
            Column {
                Text(
                    text = stringResource(MR.strings.login_verify_phone),
                    color = Color(0xFF434343),
                    fontSize = 47.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = Manrope.black,
                    lineHeight = 64.sp
                )

            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 39.dp)) {
            Column {
                Row {
                    Text(
                        text = stringResource(MR.strings.login_verify_phone_sent_1),
                        color = Color(0xFF434343),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.light,
                        lineHeight = 34.sp
                    )
                }
                Row(modifier = Modifier.padding(top = 3.dp)) {
                    Text(
                        buildAnnotatedString {
                            withStyle(SpanStyle(fontWeight = FontWeight.W400, fontFamily = Roboto.light)) {
                                // localized() is used here because the buildAnnotatedString block
                                // is not a composable scope, so stringResource cannot be called
                                // inside it.
                                append(MR.strings.login_verify_phone_sent_2.localized())
                            }
                            withStyle(SpanStyle(fontWeight = FontWeight.W500, fontFamily = Roboto.regular)) {
                                // The number is built as "+" followed by the country code and then
                                // the phone number with no separator, for example countryCode "34"
                                // and phoneNumber "600111222" give "+34600111222".
                                append("+" + state.countryCode + state.phoneNumber)
                            }
                        },
                        color = Color(0xFF434343), fontSize = 24.sp, lineHeight = 34.sp
                    )
                }
            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 49.dp)) {
            Column(modifier = Modifier.width(100.dp)) {
                Divider(color = Color(0xFFC0BDCC))
            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 49.dp)) {
            // onVerifyIfAllowed calls onVerifyCode only when allowContinue is true at the moment
            // it runs. The focus callback is remembered without keys, so it stays one instance for
            // the life of this composable. The trailing lambda forwards each code change to
            // onCodeChange.
            VerifyPhoneNumberForm(code = state.code,
                onVerifyIfAllowed = {
                    if (state.allowContinue)
                        onVerifyCode()
                },
                onFocusRequesterChange = remember {
                    { focusRequester: FocusRequester -> digitOneFocusRequester = focusRequester }
                }
            ) { onCodeChange(it) }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 27.dp)) {
            if (state.showCountDown) {
                // Passes state.minutes and state.seconds, in that order, as the format arguments
                // of the expiry message.
                val timeLeft = if (state.showCountDown) {
                    stringResource(
                        MR.strings.login_verify_password_expires,
                        state.minutes,
                        state.seconds
                    )
                } else {
                    ""
                }
                Text(
                    text = timeLeft, color = Color(0xFF434343),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = Roboto.light,
                    lineHeight = 16.sp
                )
            }
            // Shows the resend link exactly when the countdown text above is hidden, so only one
            // of the two ever appears in this row.
            if (!state.showCountDown) {
                LinkButtonComposable(
                    onClick = remember(this@VerifyPhoneNumberComposable) {
                        {
                            // Resend is sent first, and then focus is requested. Because
                            // digitOneFocusRequester is read through its state when the click
                            // runs, it uses the latest requester even though this lambda is
                            // remembered.
                            onResendCode(); digitOneFocusRequester.requestFocus()
                        }
                    },
                    text = stringResource(MR.strings.login_verify_password_request),
                    textStyle = TextStyle(
                        color = Color(0xFF434343),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.bold,
                        lineHeight = 20.sp
                    )
                )
            }
        }
        // While loading, the whole button row is replaced by the indicator, so Continue and Cancel
        // cannot be pressed until loading ends.
        if (state.loading) {
            Row(modifier = Modifier.fillMaxWidth()) {
                    LoadingComposableUI()
            }
        } else {
            Row(
                modifier = Modifier.padding(start = 112.dp, top = 100.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    // Unlike the form's onVerifyIfAllowed, this lambda calls onVerifyCode without
                    // checking allowContinue. The flag is passed to ThemeButton as a separate
                    // argument.
                    ThemeButton(
                        onClick = remember(this@VerifyPhoneNumberComposable) { { onVerifyCode() } },
                        text = stringResource(MR.strings.login_sign_in_continue),
                        allowContinue = state.allowContinue
                    )
                }
                Column {
                    // Cancel calls onCancel and sits 18 dp to the right of the Continue button,
                    // using a white background.
                    NoBorderButton(
                        stringResource(MR.strings.dashboard_phone_verify_cancel),
                        onClick = remember(this@VerifyPhoneNumberComposable) {
                            { onCancel() }
                        },
                        modifier = Modifier
                            .padding(start = 18.dp),
                        colors = CustomColors(
                            background = Color.White,
                            textColor = Color(0xFF434343),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.W500,
                            lineHeight = 26.sp
                        )
                    )
                }
            }
        }
    }
}
