/*
 * Renders a confirm-email screen: a heading, a thanks line, a sentence naming the user's email, a
 * resend link, a return-to-login button and, while a countdown is active, a redirect notice. Data
 * flows one way from the model's subscribed state into the texts. Taps and timer events flow back
 * through the model callbacks `onResendLink`, `onReturnLogin` and `onCountDownChange`. The
 * countdown writes its minutes and seconds into the model, and the redirect line then reads them
 * from the new state. Timer expiry and the return button both call `onReturnLogin`. All seven rows
 * use a 112dp start inset, so every element lines up on one left edge.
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
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Manrope
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.countDown
import dev.icerock.moko.resources.compose.stringResource

/**
 * Declared as an extension on the model, so `state`, `onResendLink`, `onReturnLogin` and
 * `onCountDownChange` resolve to model members.
 */
@Composable
fun ConfirmEmailAddressComponent.Model.ConfirmEmailAddressComposable() {
    // Delegated read: every change to the model state, including each countdown tick, recomposes
    // this screen.
    val state by state.subscribeAsState()
    // `mediumBlack` colours the heading, the sent-email sentence and the resend link text.
    // `mediumBlue` is used only for the thanks line.
    val mediumBlack = Color(0xFF434343)
    val mediumBlue = Color(0xFF626FF5)
    // The timer runs only while `showCountDown` is true. Each tick writes minutes and seconds back
    // into the model, and the redirect text below reads them from there.
    if (state.showCountDown){
        // Only `expirationTime` is passed as the deadline. The callback forwards both strings
        // unchanged and in the same order. Timeout calls the same `onReturnLogin` as the return
        // button, so expiry and that tap lead to the same result.
        countDown(
            state.expirationTime,
            onCountDownChange = { minutes: String, seconds: String ->
                onCountDownChange(minutes, seconds)
            },
            onTimeout = {
                onReturnLogin()
            },
        )
    }
    // The rows stack top to bottom. Each row's vertical position comes from its own top padding,
    // not from an arrangement, so the gaps change only by editing those values.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 210.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(MR.strings.login_confirm_email),
                color = mediumBlack,
                fontSize = 47.sp,
                fontWeight = FontWeight(800),
                fontFamily = Manrope.black,
                lineHeight = 53.sp
            )
        }
        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 30.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(MR.strings.login_confirm_email_thanks),
                color = mediumBlue,
                fontSize = 24.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                lineHeight = 34.sp
            )
        }

        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 30.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val annotatedString = buildAnnotatedString {
                // The prefix uses `localized()` instead of `stringResource` because the
                // `buildAnnotatedString` builder lambda is not composable, and composable calls
                // cannot be made inside it.
                append(MR.strings.login_confirm_email_sent_prefix.localized())
                withStyle(
                    SpanStyle(
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = Roboto.regular,
                    )
                ) {
                    // The spaces are added here around the email, and the bold span covers only
                    // the email and those spaces. Because of this, the prefix and suffix strings
                    // need no spaces at their edges.
                    append(" ${state.userEmail} ")
                }
                // The suffix is appended after the bold span closes, so it takes the `Text`'s base
                // style (`Roboto.light`, W500) like the prefix does.
                append(MR.strings.login_confirm_email_sent_suffix.localized())
            }
            // The base style here covers the whole annotated string. The `SpanStyle` above
            // overrides only weight and family, and only for the email and its surrounding spaces.
            Text(
                text = annotatedString,
                color = mediumBlack,
                fontSize = 24.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.light,
                lineHeight = 33.sp,
            )
        }

        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 30.dp
                )
        ) {
            // The fixed 100dp width caps the Divider, which otherwise fills the available width,
            // to a short rule.
            Column(
                Modifier
                    .width(100.dp)
            ) {
                Divider(color = Color(0xFFC0BDCC))
            }

        }

        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 41.71.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The end padding leaves a 10dp gap between the prompt and the resend link.
            Column(
                Modifier
                    .padding(
                        end = 10.dp
                    )
            ) {
                Text(
                    text = stringResource(MR.strings.login_confirm_email_not_received),
                    color = Color(0xFF777777),
                    fontSize = 19.sp,
                    fontFamily = Roboto.light,
                    lineHeight = 22.sp
                )
            }
            Column {
                // The text style is passed in full here and is not inherited from the surrounding
                // text. Changing the theme fonts therefore does not restyle this link.
                LinkButtonComposable(
                    text = stringResource(MR.strings.login_confirm_email_resend),
                    onClick = { onResendLink() },
                    textStyle = TextStyle(
                        color = mediumBlack,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = Roboto.bold,
                        lineHeight = 21.sp
                    ),
                )

            }
        }

        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 58.dp
                )
        ) {
            // The outlined variant is chosen for the return action. Its click goes to the same
            // callback that the countdown timeout uses.
            ThemeButton(
                text = stringResource(MR.strings.login_confirm_email_return),
                isOutlined = true,
                onClick = { onReturnLogin() }
            )
        }
        Row(
            Modifier
                .padding(
                    start = 112.dp,
                    top = 29.dp
                )
        ) {
            // When the countdown is off, the `Text` stays in the tree with an empty string instead
            // of being removed. When the countdown is on, the resource is formatted with
            // `state.minutes` and then `state.seconds`, the last values written by
            // `onCountDownChange`. For example, if the model holds "04" and "59", those two
            // strings are the format arguments, in that order.
            Text(
                text = if(state.showCountDown) stringResource(MR.strings.login_confirm_email_redirect, state.minutes, state.seconds) else "",
                color = Color(0xFF777777),
                fontSize = 14.sp,
                fontFamily = Roboto.light,
                lineHeight = 19.sp
            )
        }
    }
}
