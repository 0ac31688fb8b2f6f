package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import com.ralrovio.iosdevicetester.BasicInfoPresentation

// Column holding a header box with a title and a card that wraps the device details.
@Composable
private fun DeviceInfo(
    deviceInfo: BasicInfoPresentation,

    ){
    // Remembered here, so the scroll position survives recomposition while this composable stays
    // on screen.
    val scrollState = rememberScrollState()

    Column(modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start){
        // clip comes before background so the grey fill follows the rounded shape. Only the top
        // corners are rounded, leaving a square bottom edge above the card.
        Box(modifier = Modifier.clip(RoundedCornerShape(5.dp, 5.dp, 0.dp, 0.dp)).background(
            Color(
                0xffEAEAEA)
        ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false) {
            // lineHeight equals fontSize and maxLines is 1, so a long title is cut with an
            // ellipsis and the header stays one 12sp line tall.
            Text(
                text = "Device info",
                modifier = Modifier.padding(15.dp, 10.dp, 15.dp, 10.dp),
                color = Color(
                    0xff232323),
                fontSize = 12.sp,
                fontFamily = Poppins.normal,
                textAlign = TextAlign.Center, lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Card(
            shape = RoundedCornerShape(5.dp),
            border = BorderStroke(5.dp , /// border size
                Color.Transparent) /// transparent, so no border is drawn
            ,
            elevation = 2.dp
        ) {
            deviceInfoBody(scrollState,deviceInfo)
        }

    }
}
