/*
 * Draws the reset-password screen as an extension on ResetPasswordComponent.Model, so the model's
 * callbacks can be called directly. The model's state is read only through currentState, and its
 * allowContinue flag feeds both the title icon and the confirm button. Password input and its
 * validation results go from PasswordForm to the model's callbacks, and the confirm button calls
 * onResetPassword.
 */
package com.ralrovio.checkin.login.views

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.uiControls.IconState
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.user.profile.PasswordForm
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

@Composable
fun ResetPasswordComponent.Model.ResetPasswordComposable() {
    // subscribeAsState turns the state into Compose State, and the by delegate makes every read of
    // currentState recompose this function when a new state is emitted.
    val currentState by state.subscribeAsState()

    Column(modifier = Modifier.fillMaxSize()) {// Parent Column
        Row(modifier = Modifier.padding(start = 120.dp, top = 156.dp), verticalAlignment = Alignment.CenterVertically) {// Title Row
            Column(modifier = Modifier.padding(end = 21.dp)) {
                // It receives the same allowContinue flag as the confirm button, so the icon and
                // button always reflect one value; the two colours and the 34dp size are passed to
                // IconState.
                IconState(currentState.allowContinue, Icons.Rounded.Check, Color(0xFF818CF7), Color(0xFF777777), 34.dp)
            }

            Column {
                Text(text = stringResource(MR.strings.login_reset_password),
                    color = Color(0xFF434343),
                    fontSize = 47.sp,
                    fontWeight = FontWeight(800),
                    fontFamily = Manrope.black,
                    lineHeight = 64.sp)
            }
        }

        Row(modifier = Modifier.padding(start = 120.dp, top = 40.dp), verticalAlignment = Alignment.Top) {// Description Row
            Text(text = stringResource(MR.strings.login_reset_password_different_1),
                color = Color(0xFF434343),
                fontSize = 22.sp,
                fontFamily = Roboto.light)
        }

        // The second description line has no top padding, so it sits directly under the first at
        // the same 120dp indent.
        Row(modifier = Modifier.padding(start = 120.dp), verticalAlignment = Alignment.Top) {
            Text(text = stringResource(MR.strings.login_reset_password_different_2),
                color = Color(0xFF434343),
                fontSize = 22.sp,
                fontFamily = Roboto.light)
        }

        // It starts at 112dp, 8dp left of the text rows and level with the button row; the 100dp
        // column limits the Divider's width.
        Row(modifier = Modifier.padding(start = 112.dp, top = 40.dp), verticalAlignment = Alignment.Top) {// Divider Row
            Column(modifier = Modifier.width(100.dp)) {
                Divider(color = Color(0xFFC0BDCC))
            }
        }

        Row(verticalAlignment = Alignment.Top) {// Password Row
            Column() {
                // Each lambda passes PasswordForm's result straight to a model method and adds no
                // logic here.
                PasswordForm(userEntity = currentState.user,
                    onPasswordValidation = { onPasswordError(it) },
                    onConfirmPasswordValidation = { onConfirmPasswordError(it) },
                    onPasswordChange = { onPasswordChange(it) })
            }
        }

        Row(modifier = Modifier.padding(start = 112.dp, top = 40.dp), verticalAlignment = Alignment.Top) {// Button Row
            // allowContinue is passed as the button's third argument, and a click calls
            // onResetPassword on the model.
            ThemeButton({ onResetPassword() },
                stringResource(MR.strings.login_reset_password_confirm),
                currentState.allowContinue)
        }
    }
}
