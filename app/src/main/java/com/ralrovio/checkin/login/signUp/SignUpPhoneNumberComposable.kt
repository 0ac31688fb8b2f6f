/*
 * Renders the phone-number step of sign-up as one full-screen column of rows, all driven by the
 * component model's state. Each new state value re-renders the screen. allowContinue sets the
 * check icon's colour and whether the continue button is enabled. loading swaps that button for a
 * spinner. phoneCode and phoneNumber fill the phone field. User input goes back to the model only
 * through its callbacks onPhoneCodeChange, onPhoneNumberChange, onSave and goToLogin, and the
 * screen holds no state of its own.
 */
package com.ralrovio.checkin.login.signUp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.IconState
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.uiControls.ThemePhoneField
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import dev.icerock.moko.resources.compose.stringResource

/**
 * The function is an extension on the model, so the callbacks used below resolve against the
 * receiver with no extra parameter.
 */
@Composable
fun SignUpPhoneNumberComponent.Model.SignUpPhoneNumberComposable() {

    // subscribeAsState turns the model's observable state into Compose state, and the by delegate
    // reads it wherever it is used, so each new value recomposes this screen. this.state is
    // written out because the local state shadows the member.
    val state by this.state.subscribeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The header row is indented 120dp, while the rows below use 112dp, so the icon sits
        // slightly right of the text column.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .padding(
                    start = 120.dp,
                    top = 156.dp,
                )
        ) {
            Column(modifier = Modifier.padding(end = 21.dp)) {
                // The check turns from grey to accent colour when allowContinue is true, matching
                // when the continue button becomes enabled.
                IconState(
                    active = state.allowContinue,
                    icon = Icons.Rounded.Check,
                    activeColor = Color(0xFF818CF7),
                    inactiveColor = Color(0xFF777777),
                    size = 34.dp
                )
            }
            Column() {
                Text(
                    text = stringResource(MR.strings.login_sign_up),
                    color = Color(0xFF434343),
                    fontSize = 47.sp,
                    fontWeight = FontWeight(800),
                    fontFamily = Manrope.black,
                    lineHeight = 64.sp
                )
            }
        }

        Row(
            modifier = Modifier
                .padding(
                    start = 112.dp,
                    top = 39.dp,
                )
        ) {
            Text(
                text = stringResource(MR.strings.login_sign_up_phone),
                color = Color(0xFF434343),
                fontSize = 24.sp,
                fontFamily = Roboto.light,
                lineHeight = 34.sp
            )
        }

        // A short 100dp divider under the subtitle, not a full-width rule.
        Row(
            modifier = Modifier.padding(start = 112.dp, top = 26.dp)
        ) {
            Column(modifier = Modifier.width(100.dp)) {
                Divider(color = Color(0xFFC0BDCC))
            }
        }

        Row(
            modifier = Modifier
                .padding(start = 112.dp, top = 76.dp)
                .width(400.dp)
        ) {
            // The field is controlled: it shows the model's code and number and forwards each
            // edit. Typed text appears only after the model publishes an updated state. It stays
            // enabled even while loading is true.
            ThemePhoneField(
                code = state.phoneCode,
                phoneNumber = state.phoneNumber,
                label = stringResource(MR.strings.checkins_device_customer_phone_number),
                onCodeChange = { onPhoneCodeChange(it) },
                onPhoneChange = { onPhoneNumberChange(it) },
                enabled = true,
                textStyle = TextStyle(
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.light,
                    lineHeight = 26.sp
                ),
                height = 80.dp
            )
        }

        Row(
            modifier = Modifier.padding(start = 112.dp, top = 84.dp)
        ) {
            // While loading is true the button is not drawn at all, so onSave cannot be tapped
            // again until the model clears loading.
            if (state.loading) {
                LoadingComposableUI()
            } else {
                // The button is enabled by the same allowContinue flag that colours the header
                // check.
                ThemeButton(
                    onClick = { onSave() },
                    title = stringResource(MR.strings.login_sign_in_continue),
                    enable = state.allowContinue
                )
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .padding(start = 112.dp, top = 26.dp),
        ) {
            Column(modifier = Modifier.padding(end = 10.dp)) {
                Text(
                    text = stringResource(MR.strings.login_sign_up_already_member),
                    color = Color(0xFF777777),
                    fontSize = 16.sp,
                    fontFamily = Roboto.light,
                    lineHeight = 19.sp
                )
            }
            Column() {
                // Lets users who are already members go straight to login through the model's
                // goToLogin callback.
                LinkButtonComposable(
                    onClick = { goToLogin() },
                    text = stringResource(MR.strings.login_sign_up_login),
                    style = TextStyle(
                        color = Color(0xFF434343),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.bold,
                        lineHeight = 19.sp
                    )
                )
            }
        }
    }
}
