package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import com.ralrovio.iosdevicetester.BasicInfoPresentation

// Telephony info section: a card column on the left and a device image on the right.
@Composable
private fun TelephonyInfoComposable(deviceInfo: BasicInfoPresentation) {
    // Remembered so the scroll position survives recomposition. It is handed to the card content,
    // which owns the scrolling.
    val scrollState = rememberScrollState()
    Row(
        modifier = Modifier.padding(start = 20.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        // The two weights split the width left after the 20dp start padding 4.8 to 1, giving this
        // side about 83%. For example, 580dp of space gives 480dp here and 100dp to the image.
        Row(
            modifier = Modifier
                .weight(4.8F),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Box(
                    modifier = Modifier
                        .clip(shape = RoundedCornerShape(topStart = 5.0.dp, topEnd = 5.0.dp))
                        .background(color = Color.Transparent)
                ) {
                    // The header is one line tall at most: 12sp line height plus 10dp padding
                    // above and below.
                    Text(
                        "",
                        modifier = Modifier.padding(start = 10.0.dp, top = 10.0.dp, end = 10.0.dp, bottom = 10.0.dp),
                        color = Color(0xFF232323),
                        fontSize = 12.0.sp,
                        fontFamily = Poppins.normal,
                        textAlign = TextAlign.Center,
                        lineHeight = 12.0.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                Card(
                    shape =
                    RoundedCornerShape(5.0.dp),
                    backgroundColor = Color(0xFFEFEFEF),
                    border =
                    BorderStroke(
                        width = 5.0.dp,
                        color = Color(0x00000000)
                    ),
                    elevation = 0.0.dp
                ) {
                  telephonyInfoCardContent(scrollState, deviceInfo)
                }
            }
        }
        // fillMaxHeight together with Bottom alignment keeps the image at the bottom of the row
        // rather than at the top.
        Row(
            modifier = Modifier
                .weight(1F)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Box(
                contentAlignment = Alignment.BottomCenter
            ) {
                // Fit scales the image to the narrow weighted column without changing its aspect
                // ratio.
                Image(
                    painter = svgResource("images/device.svg"),
                    contentDescription = "trust",
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
