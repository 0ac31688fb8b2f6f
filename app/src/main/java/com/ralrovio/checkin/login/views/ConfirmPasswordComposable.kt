/*
 * Shows a password-confirmation success screen as a composable extension on
 * ConfirmPasswordComponent.Model. It stacks a verified icon with a headline, two thank-you lines,
 * a short divider, a login prompt and a continue button. The only thing it hands back to the model
 * is the button's tap, which calls the receiver's onLogin; all text comes from the shared
 * localized MR string resources.
 */
package com.ralrovio.checkin.login.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

/**
 * As an extension on the Model receiver, the body can call onLogin directly without taking the
 * model as a parameter.
 */
@Composable
fun ConfirmPasswordComponent.Model.ConfirmPasswordComposable() {
    Column(modifier = Modifier.fillMaxSize()) {
        // Every row uses the same 120dp start padding, so all content lines up on one left edge;
        // the 250dp top pushes the header well down the screen.
        Row(modifier = Modifier.padding(start = 120.dp, top = 250.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.padding(end = 21.dp)) {
                Image(
                    painter = svgResource("icons/verified.svg"),
                    contentDescription = "",
                    modifier = Modifier.height(34.dp))
            }
            Column {
                // The heavy Manrope face is paired with an explicit weight of 800 for the
                // headline.
                Text(
                    text = stringResource(MR.strings.login_confirm_password_success),
                    color = Color(0xFF434343),
                    fontSize = 47.sp,
                    fontFamily = Manrope.black,
                    fontWeight = FontWeight(800),
                    lineHeight = 64.sp
                )
            }
        }
        Row(modifier = Modifier.padding(start = 120.dp, top = 40.dp)) {
            Text(
                text = stringResource(MR.strings.login_confirm_password_thanks_1),
                color = Color(0xFF434343),
                fontSize = 22.sp,
                fontFamily = Roboto.regular
            )
        }
        // This row has no top padding, so the second thank-you line sits directly under the first
        // and the two read as one paragraph.
        Row(modifier = Modifier.padding(start = 120.dp)) {
            Text(
                text = stringResource(MR.strings.login_confirm_password_thanks_2),
                color = Color(0xFF434343),
                fontSize = 22.sp,
                fontFamily = Roboto.regular
            )
        }
        Row(modifier = Modifier.padding(start = 120.dp, top = 40.dp)) {
            // A Divider fills its parent's width, so this 100dp column keeps it a short rule
            // rather than a full-width line.
            Column(modifier = Modifier.width(100.dp)) {
                Divider(color = Color(0xFFC0BDCC))
            }
        }
        Row(modifier = Modifier.padding(start = 120.dp, top = 80.dp)) {
            Text(
                text = stringResource(MR.strings.login_confirm_password_login),
                color = Color(0xFF434343),
                fontSize = 18.sp,
                fontFamily = Roboto.light
            )
        }
        Row(modifier = Modifier.padding(start = 120.dp, top = 80.dp)) {
            // Because enabled is fixed to true, the button can always be tapped, and the lambda
            // calls onLogin only when it is.
            ThemeButton(
                onClick = { onLogin() },
                text = stringResource(MR.strings.login_confirm_password_continue),
                enabled = true
            )
        }
    }
}
