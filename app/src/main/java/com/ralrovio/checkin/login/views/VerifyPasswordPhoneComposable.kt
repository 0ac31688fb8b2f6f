/*
 * Renders a phone verification screen from a model whose state is observed with Decompose's
 * subscribeAsState, so the screen redraws whenever that state changes. While state.showCountDown
 * is true, countDown runs against state.expirationTime, passing minute and second strings and the
 * timeout back to the model, and the expiry line shows the remaining time. While it is false, a
 * resend link appears instead. Code edits go to onCodeChange, Continue calls onVerifyCode, and
 * Cancel calls onCancel. Every callback is wrapped in remember keyed on the model, so its identity
 * changes only when the model instance does.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.countDown
import com.ralrovio.checkin.base.views.VerifyPhoneNumberForm
import com.ralrovio.checkin.model.CustomColors
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun VerifyPasswordPhoneComponent.Model.VerifyPasswordPhoneComposable() {
    // The delegated read always yields the latest emitted state, and each new emission recomposes
    // the whole screen.
    val state by this.state.subscribeAsState()
    // The countDown call is part of the composition only while this flag is true, so it stops
    // being invoked once the model clears the flag.
    if (state.showCountDown) {
        val expirationTime = state.expirationTime
        // Keying remember on the model keeps the lambda instance the same across recompositions,
        // so countDown receives an identical callback each time unless a different model is shown.
        val onCountDownChanged = remember(this) {
            {
                    minutes: String, seconds: String ->
                onCountDownChange(minutes, seconds)
            }
        }
        val onCountDownTimeout = remember(this) {
            {
                onTimeout()
            }
        }
        // The minutes and seconds passed back here are not displayed directly. The expiry text
        // further down reads state.minutes and state.seconds, so the model must copy them into its
        // state for the display to change.
        countDown(
            expirationTime = expirationTime,
            onCountDownChange = onCountDownChanged,
            onTimeout = onCountDownTimeout
        )
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.padding(start = 120.dp, top = 170.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(MR.strings.login_verify_password_check),
                color= Color(0xFF434343),
                fontSize= 47.sp,
                fontWeight= FontWeight(800),
                fontFamily = Manrope.black,
                lineHeight = 64.sp)
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 39.dp)) {
            Column() {
                Row(){
                    Text(
                        text = stringResource(MR.strings.login_verify_password_sent_1),
                        color= Color(0xFF434343),
                        fontSize= 24.sp,
                        fontWeight= FontWeight.W400,
                        fontFamily = Roboto.light,
                        lineHeight = 34.sp
                    )
                }
                Row(modifier = Modifier.padding(top = 3.dp)) {
                    // Builds one sentence from three spans, with a localized prefix and suffix in
                    // light weight and the phone number in medium weight. This lets the number
                    // stand out without splitting the line into separate Text elements.
                    val annotatedString = buildAnnotatedString {
                        withStyle(style = SpanStyle(fontWeight = FontWeight.W400, fontFamily = Roboto.light)){
                            append(MR.strings.login_verify_password_sent_2.localized())
                        }
                        withStyle(style = SpanStyle(fontWeight = FontWeight.W500, fontFamily = Roboto.regular)){
                            append(state.phoneNumber)
                        }
                        withStyle(style = SpanStyle(fontWeight = FontWeight.W400, fontFamily = Roboto.light)){
                            append(MR.strings.login_verify_password_sent_3.localized())
                        }
                    }
                    Text(
                        text = annotatedString,
                        color=Color(0xFF434343),
                        fontSize=24.sp,
                        lineHeight = 34.sp)
                }
                Row() {
                    Text(
                        text = stringResource(MR.strings.login_verify_password_sent_4),
                        color=Color(0xFF434343),
                        fontSize=24.sp,
                        fontFamily = Roboto.light,
                        lineHeight = 34.sp)
                }
            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 49.dp)) {
            // The Divider fills the width of its parent, so this fixed-width column limits it to a
            // 100dp rule.
            Column(modifier = Modifier.width(100.dp)) {
                Divider(color= Color(0xFFC0BDCC))
            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 49.dp)) {
            // The field shows state.code and only reports edits. The displayed code therefore
            // changes only after the model updates its state in response to onCodeChange.
            VerifyPhoneNumberForm(state.code) {
                onCodeChange(it)
            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 27.dp)) {
            // When the countdown is hidden, an empty Text is still composed, so this row keeps its
            // top padding. For example, with minutes "04" and seconds "59", both strings are
            // passed as format arguments to the localized expiry text.
            val countDownText = when(state.showCountDown){
                true-> stringResource(MR.strings.login_verify_password_expires, state.minutes, state.seconds)
                else ->""
            }
            Text(
                text = countDownText,
                color=Color(0xFF434343),
                fontSize= 14.sp,
                fontWeight= FontWeight(400),
                fontFamily = Roboto.light,
                lineHeight = 16.sp
            )
        }
        // The resend link and the countdown text are mutually exclusive because both depend on
        // showCountDown. The link appears only once the model turns the countdown off.
        if(!state.showCountDown){
            Row(modifier = Modifier.padding(start = 112.dp, top = 27.dp)){
                val onResendCode = remember(this@VerifyPasswordPhoneComposable){
                    {
                        onResendCode()
                    }
                }
                LinkButtonComposable(
                    onClick = onResendCode,
                    text = stringResource(MR.strings.login_verify_password_request),
                    style = TextStyle(
                        color = Color(0xFF434343),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.bold,
                        lineHeight = 20.sp,
                    ),
                )
            }
        }
        Row(modifier = Modifier.padding(start = 112.dp, top = 100.dp), verticalAlignment = Alignment.CenterVertically){
            Column(){
                val onVerifyCode = remember(this@VerifyPasswordPhoneComposable){
                    {
                        onVerifyCode()
                    }
                }
                // Whether Continue can be pressed is decided entirely by state.allowContinue, so
                // the model controls when verification may start.
                ThemeButton(
                    onClick = onVerifyCode,
                    text = stringResource(MR.strings.login_sign_in_continue),
                    enabled = state.allowContinue
                )
            }
            Column(){
                val cancelText = stringResource(MR.strings.dashboard_phone_verify_cancel)
                val onCancel = remember(this@VerifyPasswordPhoneComposable){
                    {
                        onCancel()
                    }
                }
                // The start padding separates Cancel from the Continue button that sits beside it
                // in the same row.
                NoBorderButton(
                    buttonText = cancelText,
                    onClick = onCancel,
                    colors = CustomColors(
                        background = Color.White,
                        textColor = Color(0xFF434343),
                        fontSize = 17.sp,
                        fontWeight = FontWeight.W500,
                        lineHeight = 26.sp
                    ),
                    modifier = Modifier.padding(start = 18.dp)
                )
            }
        }
    }
}
