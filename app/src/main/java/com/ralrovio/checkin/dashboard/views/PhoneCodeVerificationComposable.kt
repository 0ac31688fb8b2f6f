/*
 * Renders a phone-number verification card with a heading, the formatted number the code went to,
 * a digit-entry form, a countdown or expired-code notice, and Verify and Cancel buttons below the
 * card. State is hoisted: the caller supplies the code value, timer strings and the error and
 * verify flags, and gets edits and actions back through the callbacks. The composable itself holds
 * only the focus requester that the form hands back. When showError is set, showCountdown chooses
 * between the timer text and an expired notice with a request link, and that link calls
 * onRequestCode before moving focus to the first digit field.
 */
package com.ralrovio.checkin.dashboard.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.LinkButtonComposable
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.uiControls.ThemeButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.util.formatPhoneNumber
import com.ralrovio.checkin.base.views.VerifyPhoneNumberForm
import com.ralrovio.checkin.base.uiControls.HorizontalDivider
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.VerifyPhoneNumberCode
import dev.icerock.moko.resources.compose.stringResource

/**
 * Stateless apart from the remembered focus requester, so it renders only what the caller passes
 * in. phoneCode and phoneNumber are combined only for display, code goes unchanged to the form,
 * and minutesLeft and secondsLeft appear only when both showError and showCountdown are true.
 */
@Composable
fun PhoneCodeVerificationComposable(
    phoneCode: String,
    phoneNumber: String,
    code: VerifyPhoneNumberCode,
    showCountdown: Boolean,
    minutesLeft: String,
    secondsLeft: String,
    allowVerify: Boolean,
    onCodeChange: (VerifyPhoneNumberCode) -> Unit,
    onRequestCode: () -> Unit,
    onVerify: () -> Unit,
    onCancel: () -> Unit,
    showError: Boolean
) {
    // Focus requester of the first digit field, refocused after a new code is requested
    val digitOneFocusRequester = remember { mutableStateOf(FocusRequester()) }
    // The outer column has a fixed 700dp width and stacks the card above the button row, so the
    // buttons sit outside the card's background.
    Column(
        Modifier.width(700.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // A transparent border and zero elevation mean only the rounded light-grey background
        // marks the card's edge.
        Card(
            shape = RoundedCornerShape(20.dp),
            border = BorderStroke(5.dp, Color.Transparent),
            backgroundColor = Color(0xFFFAFAFA),
            elevation = 0.dp
        ) {
            // The fixed 380dp height keeps the card the same size whether the error row below is
            // empty, shows the timer, or shows the taller expired notice with its link.
            Column(
                Modifier.height(380.dp).padding(horizontal = 50.dp, vertical = 15.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.padding(top = 13.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // ContentScale.None draws the icon at its own size instead of scaling it
                        // to the space around it.
                        Image(
                            svgResource("icons/checked-circle-gray.svg"),
                            contentDescription = "check-icon",
                            contentScale = ContentScale.None
                        )
                    }
                    Column(
                        modifier = Modifier.padding(start = 20.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            stringResource(MR.strings.dashboard_phone_verify),
                            Modifier,
                            fontSize = 27.sp,
                            color = Color(0xFF434343),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.regular,
                            lineHeight = 36.sp,
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The sentence is built as one annotated string, so the prefix and the number
                    // wrap together as a single centered paragraph, with only the number span
                    // drawn heavier.
                    Text(
                        buildAnnotatedString {
                            append(MR.strings.dashboard_phone_verify_prefix.localized())
                            withStyle(
                                style = SpanStyle(
                                    fontWeight = FontWeight.W500,
                                    fontFamily = Roboto.regular
                                )
                            ) {
                                // The trailing period is appended inside the styled span, so it
                                // takes the W500 weight along with the formatted number.
                                append("${phoneCode.formatPhoneNumber(phoneNumber)}.")
                            }
                        },
                        Modifier,
                        color = Color(0xFF434343),
                        fontSize = 21.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.light,
                        textAlign = TextAlign.Center
                    )
                }
                // The 140dp row width limits the divider to a short centered rule, and empty
                // PaddingValues adds no padding of its own.
                Row(
                    modifier = Modifier.width(140.dp).padding(top = 22.dp, bottom = 18.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    HorizontalDivider(androidx.compose.foundation.layout.PaddingValues(), color = Color(0xFFC0BDCC))
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The form reports each edit through onCodeChange and does not keep the value
                    // itself. It also passes back its first-field FocusRequester through
                    // onFocusRequesterChange, which replaces the remembered state so that the
                    // request link focuses the requester the form supplied most recently.
                    VerifyPhoneNumberForm(
                        code, mainWidth = 420.dp,
                        inputBackGroundColor = Color(0xFFEAEAEA),
                        digitInputWidth = 70.dp,
                        digitInputHeight = 55.dp,
                        onFocusRequesterChange = { digitOneFocusRequester.value = it },
                        onCodeChange = onCodeChange,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 22.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // There are three outcomes here. If showError is false the row is empty, but
                    // its top padding still applies. If showError is true and showCountdown is
                    // true, the timer is shown. If showError is true and showCountdown is false,
                    // the expired message and the request link are shown.
                    if (showError) {
                        if (showCountdown) {
                            // minutesLeft and secondsLeft are passed to the timer string in that
                            // order exactly as received, so any zero-padding such as turning 5
                            // into 05 must come from the caller.
                            Text(
                                stringResource(MR.strings.dashboard_phone_verify_timer, minutesLeft, secondsLeft),
                                Modifier,
                                color = Color(0xFF434343),
                                fontSize = 14.sp,
                                fontWeight = FontWeight(400),
                                fontFamily = Roboto.light,
                                lineHeight = 16.sp
                            )
                        } else {
                            Column(
                                modifier = Modifier.padding(top = 10.dp),
                                Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Text(
                                        stringResource(MR.strings.dashboard_phone_verify_expired),
                                        Modifier,
                                        color = Color(0xFFFF6655),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Normal,
                                        fontFamily = Roboto.regular,
                                        lineHeight = 20.sp
                                    )
                                }
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The link appears only after the countdown has ended, so
                                    // requesting a new code is offered only while showCountdown is
                                    // false.
                                    LinkButtonComposable(
                                        {
                                            // onRequestCode runs before the focus request, so the
                                            // caller can reset the code and timer state in the
                                            // same click that puts the cursor back in the first
                                            // digit.
                                            onRequestCode()
                                            digitOneFocusRequester.value.requestFocus()
                                        },
                                        stringResource(MR.strings.dashboard_phone_verify_request),
                                        style = TextStyle(
                                            color = Color(0xFF434343),
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Normal,
                                            fontFamily = Roboto.regular,
                                            lineHeight = 20.sp
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // The action row fills the column width and centers the Verify and Cancel columns as one
        // group.
        Row(
            modifier = Modifier.padding(top = 20.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // onVerify and allowVerify are passed by position alongside the label, so the
                // button's response to the flag depends on ThemeButton's parameter order.
                ThemeButton(
                    onVerify,
                    stringResource(MR.strings.dashboard_phone_verify_verify),
                    allowVerify
                )
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Cancel gets a fixed 169dp width and a white background through CustomColors, so
                // it is styled here rather than inheriting the theme's button look.
                NoBorderButton(
                    text = stringResource(MR.strings.dashboard_phone_verify_cancel),
                    onClick = onCancel,
                    customColors = CustomColors(background = Color.White, fontSize = 18.sp, fontWeight = FontWeight.W500, textColor = Color(0xFF434343), lineHeight = 26.sp),
                    modifier = Modifier.width(169.dp)
                )
            }
        }
    }
}
