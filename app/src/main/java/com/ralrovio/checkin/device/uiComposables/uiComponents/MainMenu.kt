/*
 * Draws a menu as a card over a dimmed, full-screen overlay. The card sits at the top right and
 * holds a header with a name and an email, a gradient shadow strip, three menu rows split by
 * dividers, and a log-out button. MainMenu takes no parameters and reads no state, so every label,
 * icon path and color is a literal written here. The rows come from MenuItemSimple,
 * MenuItemWithInfo and MenuItemClickeable, and each gets its icon from svgResource with an asset
 * path.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.uiComposables.uiControls.MenuItemClickeable
import com.ralrovio.checkin.device.uiComposables.uiControls.MenuItemSimple
import com.ralrovio.checkin.device.uiComposables.uiControls.MenuItemWithInfo
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

@Composable
fun MainMenu() {
    // The outer column fills the screen, and its black background at 0.6 alpha dims whatever is
    // drawn beneath it. Alignment.End with the 10dp end padding pushes the card to the right edge,
    // and Arrangement.Top with the 5dp top padding keeps it near the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .padding(top = 5.dp, end = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.End
    ) {
        // Clip comes before background, so the white fill is cut to the 5dp rounded corners. With
        // the order reversed, the fill would paint square corners outside the clip.
        Column(
            modifier = Modifier
                .width(250.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(Color.White),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The parent centers its children, so fillMaxWidth is needed for TextAlign.Left to
                // put the name flush left inside the 20dp side padding. softWrap false, maxLines 1
                // and Ellipsis keep it on one line and trim any overflow with an ellipsis.
                Text(
                    text = "Demo Fix Shop",
                    textAlign = TextAlign.Left,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    color = Color(4278190080),
                    fontSize = 18.sp,
                    fontFamily = Poppins.bold,
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, top = 10.dp)
                        .fillMaxWidth()
                )
                // The email follows the same one-line, left-aligned rules at 12sp. Its bottom
                // padding closes the header block above the shadow strip.
                Text(
                    text = "contact@demo-shop.example",
                    textAlign = TextAlign.Left,
                    lineHeight = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    color = Color(4278190080),
                    fontSize = 12.sp,
                    fontFamily = Poppins.normal,
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 10.dp)
                        .fillMaxWidth()
                )
            }
            // The 4dp strip spans the card's width and fades from light gray at the top to
            // transparent at the bottom, which reads as a shadow under the header.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(Brush.verticalGradient(listOf(Color.LightGray, Color.Transparent)))
            )
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MenuItemSimple(
                    icon = svgResource("icons/user.svg"),
                    text = "Your Info"
                )
                // Each divider is 0.5dp gray and inset 5dp on both sides, on top of the column's
                // 10dp padding, so it stops short of the row edges.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 5.dp, end = 5.dp),
                    color = Color(0xFF7D7D7D),
                    thickness = 0.5.dp
                )
                // Line breaks inside the info string split the contact details into three lines;
                // how they are laid out is up to MenuItemWithInfo.
                MenuItemWithInfo(
                    icon = svgResource("icons/contact.svg"),
                    title = "Contact us",
                    info = "(555) 010 2030\n12 Sample Rd, Springfield,\nST 00000, US"
                )
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 5.dp, end = 5.dp),
                    color = Color(0xFF7D7D7D),
                    thickness = 0.5.dp
                )
                MenuItemClickeable(
                    icon = svgResource("icons/version.svg"),
                    title = "Version 1.0",
                    info = "Check for Update?"
                )
                // The button is 30dp tall and the clip uses a 30dp corner size, so both ends come
                // out fully rounded. The padding comes before the clip, so the rounded shape
                // applies to the area inside the 10dp margin.
                Button(
                    onClick = { },
                    modifier = Modifier.padding(10.dp)
                        .fillMaxWidth()
                        .height(30.dp)
                        .clip(RoundedCornerShape(30.dp)),
                    enabled = true,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xFF000000)
                    ),
                    content = {
                        Text(
                            text = "Log out",
                            fontFamily = Poppins.normal,
                            fontSize = 12.sp,
                            color = Color(0xFFFFFFFF)
                        )
                    }
                )
            }
        }

    }
}
