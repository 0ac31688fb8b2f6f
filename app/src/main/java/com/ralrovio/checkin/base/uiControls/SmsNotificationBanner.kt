/*
 * Draws a rounded banner that asks the user to turn on SMS notifications, in one of three layouts
 * picked by a SmsNotificationBanner value. SmsNotificationsDisabled fills a rounded Surface with a
 * stretched background image and draws the chosen layout on top of it. Each layout arranges the
 * SMS icon, a localized title and the description text, and two of them also add an activation
 * button. The caller's onActivate callback is passed down differently per layout: the horizontal
 * one shows its button only when a callback exists, the special one always shows a button, and the
 * vertical one never gets the callback.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.two.AR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.SmsNotificationBanner

import dev.icerock.moko.resources.compose.stringResource

/**
 * The description defaults to a localized string that is resolved during composition, so callers
 * only pass it to replace the text. A null onActivate is allowed for every orientation, but its
 * effect depends on the layout that is chosen.
 */
@Composable
fun SmsNotificationsDisabled(
    orientation: SmsNotificationBanner,
    description: String = stringResource(AR.strings.sms_banner_description),
    onActivate: (() -> Unit)? = null,
) {
    Surface(
        modifier = Modifier
            .fillMaxSize(),
        shape = RoundedCornerShape(12.dp)
    ) {
        // Children of the Box are drawn in order, so the background image is painted first and the
        // layout sits above it, centered.
        Box(contentAlignment = Alignment.Center) {
            // FillBounds stretches the image to the banner's exact size and ignores its aspect
            // ratio, so the image follows whatever size the parent gives the banner.
            Image(
                painter = svgResource("images/sms-activate-bg.png"),
                contentDescription = "icon",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            when (orientation) {
                SmsNotificationBanner.SPECIAL -> {
                    // SpecialBannerSMS needs a non-null callback, so the nullable one is wrapped.
                    // With a null onActivate the button is still drawn, but tapping it does
                    // nothing.
                    SpecialBannerSMS(
                        description = description,
                        onActivate = { onActivate?.invoke() }
                    )
                }
                SmsNotificationBanner.HORIZONTAL -> {
                    HorizontalBannerSMS(
                        description = description,
                        onActivate = onActivate
                    )
                }
                SmsNotificationBanner.VERTICAL -> {
                    // No callback is passed here, so the vertical layout shows no button even when
                    // onActivate is set.
                    VerticalBannerSMS(
                        description = description,
                    )
                }
            }
        }
    }
}

@Composable
fun HorizontalBannerSMS(
    description: String,
    onActivate: (() -> Unit)? = null,
) {
    // The row holds the icon, a text column and an optional button column. The 24 dp horizontal
    // and 16 dp vertical padding is applied inside the full-size area.
    Row(
        modifier = Modifier.fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Start),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = svgResource("icons/sms-activate.svg"),
            contentDescription = "SMS icon",
            contentScale = ContentScale.FillHeight,
            modifier = Modifier.height(32.dp)
        )

        // weight(1f) gives the text column only the width left after the icon and the button are
        // measured. Long descriptions therefore wrap instead of pushing the button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(AR.strings.activate_sms_notifications),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.medium,
                letterSpacing = (-0.08).sp
            )

            Text(
                description,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                letterSpacing = (-0.08).sp
            )
        }

        // The button column is only composed when a callback exists. Without it, the weighted text
        // column takes the width the button would have used.
        if (onActivate != null) {
            // fillMaxHeight together with Center keeps the button vertically centered in the row,
            // while the icon and text stay aligned to the top.
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The button gets a fixed 151 by 37 dp size and normal and focused color pairs.
                // How these colors apply to each state is decided inside CustomButton.
                CustomButton(
                    onClick = { onActivate() },
                    text = stringResource(AR.strings.activate_now),
                    btnWidth = 151.dp,
                    btnHeight = 37.dp,
                    customStyle = TextStyle(
                        color = Color(0xFF626FF5),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = Roboto.bold,
                        letterSpacing = (-0.08).sp,
                        lineHeight = 20.sp
                    ),
                    textColor = Color.White,
                    textColorFocused = Color(0xFF626FF5),
                    backgroundColor = Color.White,
                    backgroundColorFocused = Color(0xFF626FF5)
                )
            }
        }
    }
}

@Composable
fun VerticalBannerSMS(
    description: String,
) {
    // The title row and the description are grouped in the vertical center with an 8 dp gap
    // between them. Both are centered horizontally, so the layout stays balanced inside the 30 dp
    // side padding.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 30.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = svgResource("icons/sms-activate.svg"),
                contentDescription = "SMS icon",
                contentScale = ContentScale.FillHeight,
                modifier = Modifier.height(32.dp)
            )

            Text(
                stringResource(AR.strings.activate_sms_notifications),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.medium,
                letterSpacing = (-0.08).sp
            )
        }

        // TextAlign.Center keeps each wrapped line centered under the title row. The smaller 14 sp
        // size leaves more room for text in this layout.
        Text(
            description,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center,
            fontFamily = Roboto.light,
            letterSpacing = (-0.08).sp
        )
    }
}

@Composable
fun SpecialBannerSMS(
    description: String,
    onActivate: () -> Unit,
) {
    // The structure matches the horizontal layout but uses even 24 dp padding, a 12 dp gap, a 14
    // dp spacing between title and description, and a bold title. The button column here is always
    // present.
    Row(
        modifier = Modifier.fillMaxSize()
            .padding(24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = svgResource("icons/sms-activate.svg"),
            contentDescription = "SMS icon",
            contentScale = ContentScale.FillHeight,
            modifier = Modifier.height(32.dp)
        )

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(AR.strings.activate_sms_notifications),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.W700,
                fontFamily = Roboto.bold,
                letterSpacing = (-0.08).sp
            )

            Text(
                description,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                letterSpacing = (-0.08).sp
            )
        }

        // Arrangement.Bottom inside a full-height column places the button at the bottom of the
        // row's right side. The horizontal layout centers its button instead.
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // The button's look matches the horizontal layout, so a change to one will usually
            // need the same change in the other.
            CustomButton(
                onClick = { onActivate() },
                text = stringResource(AR.strings.activate_now),
                btnWidth = 151.dp,
                btnHeight = 37.dp,
                customStyle = TextStyle(
                    color = Color(0xFF626FF5),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.W700,
                    fontFamily = Roboto.bold,
                    letterSpacing = (-0.08).sp,
                    lineHeight = 20.sp
                ),
                textColor = Color.White,
                textColorFocused = Color(0xFF626FF5),
                backgroundColor = Color.White,
                backgroundColorFocused = Color(0xFF626FF5)
            )
        }
    }
}
