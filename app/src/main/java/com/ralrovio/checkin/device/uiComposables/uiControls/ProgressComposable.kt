/*
 * Draws a horizontal progress bar as a fixed-width light grey track with a gradient-filled inner
 * box. The fill's width is the track width times the percentage, divided by 100. One variant puts
 * a white percentage label beside the bar in a Row. The other stacks a grey message-and-percentage
 * label above the bar in a Column. Neither keeps state, so the caller recomposes with a new
 * progress value to move the bar.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins

/**
 * The percentage is used as given, so callers pass 0 to 100. With the default width of 300 dp and
 * a progress of 45, the fill is 300 × 45 / 100 = 135 dp.
 */
@Composable
fun ProgressComposable(deviceReadProgress: Int,width:Dp = 300.dp) {
    // The side padding of 20 dp adds to the bar width, so the whole row takes about 340 dp by
    // default.
    Row(modifier = Modifier
        .padding(start = 20.dp, end = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two trailing spaces in the text are the only gap between the label and the track.
        // The label is kept to one line and ellipsized if it is cut short.
        Text(
            text = "${deviceReadProgress}%  ",
            color = Color.White,
            fontSize = 12.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            fontFamily = Poppins.normal,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // The clip comes before the background, so the grey track is drawn with rounded corners.
        // The inner box sits at the Box's default top-start corner, so the fill grows from the
        // left.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(5.dp))
                .background(Color(0xfff3f3f3))
                .width(width)
                .height(10.dp)
        ) {

            // Filled part scaled by the progress percentage
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color(0xff8595ee),
                                Color(0xff3550e5)
                            )
                        )
                    )
                    .width(width * deviceReadProgress / 100)
                    .height(10.dp)
            )
        }
    }
}
/**
 * The bar is drawn the same way as in ProgressComposable, with the label moved above it.
 */
@Composable
fun ProgressComposableDiagnostics(message:String,deviceReadProgress: Int,width:Dp = 300.dp) {
    Column(modifier = Modifier
        .padding(start = 20.dp, end = 20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The message and the percentage share one single-line label, so a long message is
        // ellipsized.
        Text(
            text = "${message} ${deviceReadProgress}%  ",
            color = Color(0xff434343),
            fontSize = 12.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            fontFamily = Poppins.normal,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        // This spacer keeps a 10 dp gap between the label and the track.
        Spacer(modifier = Modifier.height(10.dp))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(5.dp))
                .background(Color(0xfff3f3f3))
                .width(width)
                .height(10.dp)
        ) {

            // Filled part scaled by the progress percentage
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color(0xff8595ee),
                                Color(0xff3550e5)
                            )
                        )
                    )
                    .width(width * deviceReadProgress / 100)
                    .height(10.dp)
            )
        }
    }
}
