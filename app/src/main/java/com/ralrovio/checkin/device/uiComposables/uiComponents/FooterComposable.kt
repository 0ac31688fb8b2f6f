/*
 * Draws a footer: a grey divider line above a white row split into three equal-width slots. The
 * left slot is empty, the middle holds a single-line centred notice, and the right holds two
 * buttons that pass taps to the caller's callbacks. The buttons appear only when
 * showCheckInControls is true. No state is kept here, so each recomposition shows exactly what the
 * arguments ask for.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

/**
 * Both callbacks default to doing nothing, so a caller that only needs the footer can pass no
 * arguments; with the flag left false the callbacks are never reached.
 */
@Composable
fun FooterComposable(
    showCheckInControls: Boolean = false,
    onFinishTest:() -> Unit = {},
    onRefreshTest:() -> Unit = {}
){
    // Padding comes before fillMaxWidth, so the line is inset 20dp on each side rather than
    // spanning the full width.
    Divider(
        thickness = 1.dp,
        startIndent = 0.dp,
        color = Color(0xff7d7d7d),
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp)
            .fillMaxWidth()
    )
    // fillMaxSize makes the row take all the height its parent allows; the buttons' fillMaxHeight
    // relies on that height.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // Giving all three slots weight 1f splits the width into thirds, so the middle text stays
        // centred whether or not the buttons are shown.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .weight(1f)
                .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 10.dp)
        ){

        }
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .weight(1f)
                .padding(start = 20.dp, end = 20.dp)
        ){
            // softWrap off with maxLines 1 keeps the notice on one line, ending it with an
            // ellipsis when its third of the row is too narrow.
            Text(
                text = "@ Copyright Acme Labs 2021",
                fontFamily = Poppins.normal,
                fontSize = 12.sp,
                color = Color.Black,
                lineHeight = 12.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                textAlign = TextAlign.Center
            )
        }
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .weight(1f)
                .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 10.dp)
        ){
            // When the flag is false nothing is emitted, but the slot still keeps its third of the
            // width as blank space.
            if (showCheckInControls) {
                // Each button is 160dp wide and fills the slot's height; the 5dp end padding falls
                // inside that width and forms the gap before the next button.
                Button(
                    onClick = {
                        onRefreshTest()
                    },
                    shape = RoundedCornerShape(25.dp),
                    border = BorderStroke(0.5.dp,Color(0xff161616)),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xfffce34d),
                        contentColor = Color.Black
                    ),
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(160.dp)
                        .padding(end = 5.dp)
                ) {
                    Text("Refresh Test")
                }
                // This button has no end padding because it sits last, against the slot's own 20dp
                // end padding.
                Button(
                    onClick = {
                        onFinishTest()
                    },
                    shape = RoundedCornerShape(25.dp),
                    border = BorderStroke(0.5.dp,Color(0xff161616)),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xfffce34d),
                        contentColor = Color.Black
                    ),
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(160.dp)
                ) {
                    Text("Finish Test")
                }
            }
        }
    }
}
