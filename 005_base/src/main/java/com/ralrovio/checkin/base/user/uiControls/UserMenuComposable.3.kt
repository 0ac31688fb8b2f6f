package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.PopupUI
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

@Composable
fun UserMenuRow(
    icon: String, text: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // This tracks mouse hover from the Enter and Exit pointer events, not keyboard focus. It
    // drives the background, the icon tint, the text colour and the font weight.
    var isFocused by remember {
        mutableStateOf(false)
    }
    // A remembered interaction source is paired with a null indication, so clicks show no ripple.
    // The hover background is the row's only visual response.
    val interactionSource = remember { MutableInteractionSource() }
    // This is the enabled grey at 40% alpha, shared by the icon and the text so a disabled row
    // dims evenly.
    val disabledColor = Color(0xFF434343).copy(alpha = 0.4f)
    Row(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .height(40.dp)
            .fillMaxWidth()
            .pointerHoverIcon(
                if (enabled) {
                    // The hand cursor appears only for enabled rows. Disabled rows get the default
                    // arrow, which signals that clicks do nothing.
                    PointerIcon.Hand
                } else {
                    PointerIcon.Default
                }
            )
            .onPointerEvent(PointerEventType.Enter) {
                // Enter and Exit still fire when the row is disabled, so isFocused can be true
                // while enabled is false.
                isFocused = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                isFocused = false
            }
            .background(
                if (isFocused && enabled) Color(0xFFF7F8FC)
                else Color.Transparent
            )
            .clickable(interactionSource, null, onClick = remember(key1 = enabled, key2 = onClick) {
                {
                    // The click modifier stays attached when disabled, so taps still arrive here
                    // and are dropped by this check instead.
                    if (enabled) {
                        onClick()
                    }
                }
            })
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tint uses the same three-way choice as the text colour below (hovered, idle,
        // disabled), so the icon and label always match.
        Image(
            svgResource(icon),
            contentDescription = "row icon",
            modifier = Modifier
                .size(16.dp),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(
                if (enabled) {
                    // The accent colour is shown only when the row is both enabled and hovered.
                    if (isFocused) Color(0xFF626FF5)
                    else Color(0xFF434343)
                } else {
                    disabledColor
                }
            )
        )
        // The weight below follows hover even when disabled, while the colour and background only
        // change for enabled rows. softWrap = false with maxLines = 1 and Ellipsis keeps the row
        // on one line inside its fixed 40dp height.
        androidx.compose.material.Text(
            text,
            color =
            if (enabled) {
                if (isFocused) Color(0xFF626FF5)
                else Color(0xFF434343)
            } else disabledColor,
            fontSize = 14.sp,
            fontWeight = if (isFocused) FontWeight.SemiBold else FontWeight.Normal,
            fontFamily = Roboto.regular,
            letterSpacing = (-0.2).sp,
            lineHeight = 16.41.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
@Composable
fun ReportBugPopup(show: Boolean, onContact: (String) -> Unit, onDismissRequest: () -> Unit) {
    // The popup has a fixed size of 509 by 475 dp, so any text or step added below has to fit
    // inside that box.
    PopupUI(show, onDismissRequest = onDismissRequest, width = 509.dp, height = 475.dp) {
        // SpaceBetween spreads any leftover height of the fixed-size popup between the children.
        // The spacers set the minimum gaps.
        Column(
            Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HeightSpacer(height = 35.dp)
            androidx.compose.material.Text(
                "Report a Bug", style = TextStyle(
                    fontFamily = Roboto.medium,
                    color = LightTheme.colors.textOrBorder.labelText,
                    fontWeight = FontWeight.W500,
                    fontSize = 20.sp
                )
            )
            HeightSpacer(height = 30.dp)
            Column(
                Modifier
                    .padding(horizontal = 35.dp)
            ) {
                // The body text uses the focused text colour. The bullet lines below use the 70%
                // unfocused colour, so the intro reads as primary.
                androidx.compose.material.Text(
                    "Thank you for taking the time to report a bug. We value your feedback and appreciate your effort to help us improve" +
                            " our products. If you want to report a bug, please follow the steps below",
                    style = TextStyle(
                        fontFamily = Roboto.medium,
                        color = LightTheme.colors.primaryText.focusedText,
                        fontWeight = FontWeight.W500,
                        fontSize = 14.sp,
                        lineHeight = 16.41.sp
                    )
                )
                HeightSpacer(height = 30.dp)
                androidx.compose.material.Text(
                    "- If the issue is specific to the CRM, kindly Email us at support@helpdesk.example",
                    style = TextStyle(
                        fontFamily = Roboto.medium,
                        color = LightTheme.colors.primaryText.unFocusedText70,
                        fontWeight = FontWeight.W500,
                        fontSize = 14.sp,
                        lineHeight = 16.41.sp
                    )
                )
                HeightSpacer(height = 25.dp)
                // Three Text pieces sit side by side on one line and make up a single sentence.
                // The middle piece uses the label colour so it stands out from the muted text
                // around it.
                Row(
                    Modifier
                        .clickable {
                            // The whole row is the click target, and it passes this fixed string
                            // to onContact whatever the text shown beside it. Unlike UserMenuRow,
                            // it has no hover or enabled handling.
                            onContact("05550100100")
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    androidx.compose.material.Text(
                        "- If you'd like confidential assistance, contact us at ",
                        style = TextStyle(
                            fontFamily = Roboto.medium,
                            color = LightTheme.colors.primaryText.unFocusedText70,
                            fontWeight = FontWeight.W500,
                            fontSize = 14.sp,
                            lineHeight = 16.41.sp
                        )
                    )
                    androidx.compose.material.Text(
                        "(555) 0100200300 ",
                        style = TextStyle(
                            fontFamily = Roboto.medium,
                            color = LightTheme.colors.textOrBorder.labelText,
                            fontWeight = FontWeight.W500,
                            fontSize = 14.sp,
                            lineHeight = 16.41.sp
                        )
                    )
                    androidx.compose.material.Text(
                        "- Available 24/7 ",
                        style = TextStyle(
                            fontFamily = Roboto.medium,
                            color = LightTheme.colors.primaryText.unFocusedText70,
                            fontWeight = FontWeight.W500,
                            fontSize = 14.sp,
                            lineHeight = 16.41.sp
                        )
                    )
                }
                HeightSpacer(height = 30.dp)
                // The focused colour marks this line as a heading for the numbered steps that
                // follow.
                androidx.compose.material.Text(
                    "You can also submit the following information to us through mail",
                    style = TextStyle(
                        fontFamily = Roboto.medium,
                        color = LightTheme.colors.primaryText.focusedText,
                        fontWeight = FontWeight.W500,
                        fontSize = 14.sp,
                        lineHeight = 16.41.sp
                    )
                )

                HeightSpacer(height = 20.dp)

                // Each numbered step follows the same layout: a bullet, a 20dp gap, then a title,
                // an 11dp gap and a muted description. Steps 2 and 3 repeat it with 20dp between
                // steps.
                Row {
                    NumBullet(number = "1")
                    WidthSpacer(width = 20.dp)
                    Column {
                        androidx.compose.material.Text(
                            "What did you see",
                            style = TextStyle(
                                fontFamily = Roboto.medium,
                                color = LightTheme.colors.textOrBorder.labelText,
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 16.41.sp
                            )
                        )
                        HeightSpacer(height = 11.dp)
                        androidx.compose.material.Text(
                            "Kindly describe the issue, include specific names of sections or buttons you " +
                                    "are using",
                            style = TextStyle(
                                fontFamily = Roboto.medium,
                                color = LightTheme.colors.primaryText.unFocusedText70,
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 16.41.sp
                            )
                        )
                    }
                }

                HeightSpacer(height = 20.dp)

                Row {
                    NumBullet(number = "2")
                    WidthSpacer(width = 20.dp)
                    Column {
                        androidx.compose.material.Text(
                            "What did you expect it to do?",
                            style = TextStyle(
                                fontFamily = Roboto.medium,
                                color = LightTheme.colors.textOrBorder.labelText,
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 16.41.sp
                            )
                        )
                        HeightSpacer(height = 11.dp)
                        androidx.compose.material.Text(
                            "Kindly include any  steps to help us recreate the conditions",
                            style = TextStyle(
                                fontFamily = Roboto.medium,
                                color = LightTheme.colors.primaryText.unFocusedText70,
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 16.41.sp
                            )
                        )
                    }
                }

                HeightSpacer(height = 20.dp)

                Row {
                    NumBullet(number = "3")
                    WidthSpacer(width = 20.dp)
                    Column {
                        androidx.compose.material.Text(
                            "Attach screenshot and other files if necessary",
                            style = TextStyle(
                                fontFamily = Roboto.medium,
                                color = LightTheme.colors.textOrBorder.labelText,
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 16.41.sp
                            )
                        )
                        HeightSpacer(height = 11.dp)
                        androidx.compose.material.Text(
                            "Kindly attach screenshot of your screen and other files to help us understand the issue",
                            style = TextStyle(
                                fontFamily = Roboto.medium,
                                color = LightTheme.colors.primaryText.unFocusedText70,
                                fontWeight = FontWeight.W500,
                                fontSize = 14.sp,
                                lineHeight = 16.41.sp
                            )
                        )
                    }
                }
            }
        }
    }
}
