/*
 * Draws one notification as a fixed-size card row with three parts: a round icon badge chosen by
 * the notification's type, a column holding the title and message, and an optional text button.
 * The icon and its tint come from a when over NotificationType. The text column narrows when an
 * action label is present so the button still fits inside the card. A click on the button goes to
 * the notification's performAction.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.checkin.model.NotificationType

@Composable
fun NotificationItem(notification: NotificationData) {
    // Shadow is applied before background, so it draws behind the rounded card. Padding comes
    // last, so it insets only the children.
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .shadow(
                elevation = 30.dp,
                ambientColor = Color(0x1F000000),
                spotColor = Color(0x1F000000)
            )
            .width(344.dp)
            .height(78.dp)
            .background(
                color = Color(0xFFF4F5F6),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // The badge is a 32dp white circle. Its 4dp padding leaves a 24dp area, where the 20dp
        // icon sits centered.
        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .width(32.dp)
                .height(32.dp)
                .background(Color.White, CircleShape)
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // The tint stays null for SUCCESS and WAIT, so those SVGs draw in their own colors.
            // WARNING and ERROR recolor their icons yellow and red.
            var pic: Painter? = null
            var tintColor: ColorFilter? = null
            when (notification.type) {
                NotificationType.SUCCESS -> {
                    pic = svgResource("icons/circle_checked_light_green.svg")
                }

                NotificationType.WARNING -> {
                    pic = svgResource("icons/information.svg")
                    tintColor = ColorFilter.tint(Color(0xFFFFD21E))
                }

                NotificationType.ERROR -> {
                    pic = svgResource("icons/circle-cancel.svg")
                    tintColor = ColorFilter.tint(Color(0xFFF04248))
                }

                NotificationType.WAIT -> {
                    pic = svgResource("icons/wait_circle.svg")
                }
            }
            // The image is emitted only when one of the when branches assigned a painter.
            pic?.let {
                // The enum name, such as "WARNING", serves as the accessibility description.
                Image(
                    painter = it, modifier = Modifier.size(20.dp),
                    contentDescription = notification.type.name,
                    contentScale = ContentScale.FillBounds,
                    colorFilter = tintColor
                )
            }
        }
        // The widths fill the card exactly. The inner width is 344 - 2*16 = 312. Without an
        // action, 312 - 32 icon - 16 gap leaves 264. With an action, 312 - 32 - 180 - 2*16 gaps
        // leaves 68dp for the button.
        Column(
            modifier = Modifier
                .width(if (notification.actionLabel != null) 180.dp else 264.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title takes one 22sp line and the message up to two 16sp lines, 54 in total.
            // This matches the 78dp height minus 2*12dp vertical padding, and ellipsis cuts off
            // anything longer.
            Text(
                text = notification.title,
                color = Color(0xFF434343),
                fontSize = 17.sp,
                fontWeight = FontWeight.W500,
                fontFamily = Roboto.regular,
                lineHeight = 22.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = notification.message,
                color = Color(0xFF434343),
                fontSize = 12.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.regular,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        if (notification.actionLabel != null) {
            // The bound reference is remembered with the notification as key. The button gets the
            // same callback across recompositions and a new one when a different notification is
            // passed.
            NoBorderButton(
                notification.actionLabel!!, remember(notification) { notification::performAction },
                customColors = CustomColors(
                    fontFamily = Roboto.regular,
                    background = Color.Transparent,
                    textColor = Color(0xFF626FF5),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    textColorHover = Color(0xFF626FF5),
                ),
                contentPadding = PaddingValues(0.dp)
            )
        }
    }
}
