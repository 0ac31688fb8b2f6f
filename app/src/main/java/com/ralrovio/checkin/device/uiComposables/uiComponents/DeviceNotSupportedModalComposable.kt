/*
 * Draws a full-screen modal telling the user their device is unsupported and must be updated, with
 * a single Done button. A translucent black layer fills the screen and centres a 300dp white card
 * inside it. The card holds a yellow title band, a four-line message and the button. Tapping the
 * button runs the caller's suspend onConfirm in a coroutine scope owned by this composition.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

import kotlinx.coroutines.launch

/**
 * onConfirm is a suspend function, so it can await work before returning; by default it does
 * nothing, so the button has no effect unless a caller supplies one.
 */
@Composable
fun DeviceNotSupportedModalComposable(onConfirm: suspend () -> (Unit) = {}) {
    // The scope is bound to this composition, so a running onConfirm is cancelled when the modal
    // leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    // The black colour at alpha 0.6 dims whatever is drawn behind the modal, and both arrangements
    // centre the card vertically and horizontally.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = Color.Black.copy(alpha = 0.6f),
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clip comes before the background so the white fill follows the 5dp rounded corners;
        // in the other order the corners would draw square.
        Column(
            modifier = Modifier
                .width(300.dp)
                .clip(
                    shape = RoundedCornerShape(5.dp)
                )
                .background(
                    color = Color.White,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The title band is filled yellow and stretched to the card's full width, so the
            // colour runs edge to edge under the rounded top corners.
            Row(
                modifier = Modifier
                    .background(
                        color = Color(0xFFFCE34D),
                    )
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // fillMaxWidth gives the title the whole band, which lets TextAlign.Center centre
                // it; a title longer than two lines ends in an ellipsis.
                Text(
                    text = "Update your device",
                    modifier = Modifier
                        .padding(
                            start = 20.dp,
                            top = 20.dp,
                            end = 20.dp,
                            bottom = 20.dp
                        )
                        .fillMaxWidth(),
                    color = Color(0xFF000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Poppins.bold,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    textAlign = TextAlign.Center,
                )
            }

            // This 10dp padding adds to the message's own padding, so the message sits 30dp in
            // from the sides and top, and 20dp above the buttons.
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The explicit line breaks make four lines, matching maxLines = 4; if any line
                // wraps within the remaining width, text past the fourth line is cut with an
                // ellipsis.
                Text(
                    text = "This device is not supported by\nCheckitin. Please, update your\ndevice to the latest version to\ncontinue.",
                    modifier = Modifier.padding(
                        start = 20.dp,
                        top = 20.dp,
                        end = 20.dp,
                        bottom = 10.dp
                    ),
                    color = Color(0xFF232323),
                    fontSize = 14.sp,
                    fontFamily = Poppins.normal,
                    lineHeight = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    textAlign = TextAlign.Left,
                )

                //Actions Row
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives this row the width left in the actions row, which lets the
                    // button's fillMaxWidth stretch it across the card.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // onClick is not a suspend context, so the handler launches onConfirm in
                        // the remembered scope; each tap starts its own coroutine.
                        Button(
                            onClick = {
                                coroutineScope.launch {
                                    onConfirm()
                                }
                            },
                            modifier = Modifier
                                .padding(10.dp)
                                .fillMaxWidth(),
                            enabled = true,
                            shape = RoundedCornerShape(50.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color(0xFF232323),
                            ),
                        ) {
                            // softWrap = false and maxLines = 1 keep the label on one line,
                            // cutting it with an ellipsis if it is too wide.
                            Text(
                                text = "Done",
                                color = Color(0xFFFFFFFF),
                                fontSize = 15.sp,
                                fontFamily = Poppins.medium,
                                lineHeight = 15.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                softWrap = false,
                            )
                        }
                    }
                }
            }
        }
    }
}
