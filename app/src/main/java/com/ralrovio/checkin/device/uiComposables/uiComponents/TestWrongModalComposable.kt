/*
 * Draws a failure-report modal for a test: a dimmed full-screen backdrop with a small white card
 * near the bottom, holding a dark title bar with a close icon, a multi-line details field and a
 * Report button. The typed details live in one remembered string state that the text field both
 * reads and writes, and nothing else in the file reads it. Two small helpers define a hint line
 * and a Submit label in the same Poppins font.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.svgResource

/**
 * Left aligned and cut to one line with an ellipsis, so a long hint never wraps.
 */
@Composable
fun DescribeDetailsText() {
    // The text is a fixed English literal rather than a string resource, so it is not translated.
    // lineHeight equals fontSize, so the single line gets no extra leading.
    Text(
        text = "Describe details of the problem",
        color = Color(0xFF444150),
        fontSize = 10.sp,
        fontFamily = Poppins.normal,
        textAlign = TextAlign.Left,
        lineHeight = 10.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
/**
 * The RowScope receiver means this can only be called inside a Row-scoped lambda, such as a
 * Button's content. The body itself never uses the receiver.
 */
@Composable
fun RowScope.SubmitButtonContent() {
    // A label wider than the row is cut with an ellipsis instead of wrapping onto a second line.
    Text(
        text = "Submit",
        color = Color(0xFFFFFFFF),
        fontSize = 12.sp,
        fontFamily = Poppins.normal,
        textAlign = TextAlign.Center,
        lineHeight = 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/**
 * Full-screen modal with a 60% black scrim, holding a fixed 250dp card for describing a failed
 * test.
 */
@Composable
fun TestWrongModalComposable(){
    // Held with remember so typed text survives recomposition; it resets when this composable
    // leaves the composition.
    val wrongs = remember{ mutableStateOf("") }
    // background comes before padding, so the scrim covers the whole screen while the padding only
    // moves the card. With Bottom and End alignment, the card sits 5dp above the bottom edge and
    // 180dp in from the right.
    Column(
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.End,
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF000000).copy(alpha = 0.6f))
            .padding(0.dp, 0.dp, 180.dp, 5.dp)
    ){
        // clip comes before background, so the white fill is drawn inside the 5dp rounded shape.
        // In the reverse order the corners would stay square. Children are clipped too, so the
        // dark header's top corners round with the card.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .width(250.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(Color.White)
        )
        {
            // SpaceBetween puts the title at the left end of the full-width dark bar and the close
            // icon at the right end.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .background(Color(0xFF232323))
                    .fillMaxWidth()
            ){
                // softWrap false together with maxLines 1 keeps the title on one line, so a title
                // wider than the bar is ellipsized rather than wrapped.
                Text(
                    modifier = Modifier
                        .padding(20.dp),
                    text = "Test went wrong?",
                    color = Color(0xFFFCE34D),
                    fontSize = 16.sp,
                    fontFamily = Poppins.bold,
                    textAlign = TextAlign.Left,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false
                )
                // padding comes before clickable, so the 10dp margin around the icon lies outside
                // the touch area and only the drawn icon takes taps.
                Image(
                    modifier = Modifier
                        .padding(10.dp)
                        .clickable(onClick = {}),
                    painter = svgResource("icons/close.svg"),
                    contentDescription = "close icon",
                )
            }
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(10.dp)
            ){
                // fillMaxWidth gives the label the column's full width, so TextAlign.Left places
                // it at the left edge. Without it, the centred column would centre the short
                // label.
                Text(
                    modifier = Modifier
                        .padding(20.dp,20.dp,20.dp,10.dp)
                        .fillMaxWidth(),
                    text = "Details:",
                    color = Color(0xFF232323),
                    fontSize = 10.sp,
                    fontFamily = Poppins.normal,
                    textAlign = TextAlign.Left,
                    lineHeight = 10.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    softWrap = false,
                )
                // Each keystroke stores the new text in wrongs, which recomposes the field with
                // that text. Without the write-back, the field would keep showing the old value.
                // The height is fixed at 200dp and maxLines is 5, so longer input scrolls inside
                // the field.
                OutlinedTextField(
                    value = wrongs.value,
                    onValueChange = { it -> wrongs.value = it},
                    modifier = Modifier
                        .padding(10.dp)
                        .height(200.dp),
                    textStyle = TextStyle(
                        color = Color(0xFF444150),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    ),
                    label = {
                    },
                    singleLine = false,
                    maxLines = 5,
                    colors =  TextFieldDefaults.outlinedTextFieldColors(
                        focusedBorderColor = Color(0xFF232323),
                        unfocusedBorderColor = Color(0xFFD9D9D9)
                    ),
                )

                // The 30dp corner radius is more than half of the 30dp height, so the clipped
                // button gets fully rounded ends.
                Button(
                    onClick = {
                    },
                    modifier = Modifier
                        .padding(10.dp)
                        .fillMaxWidth()
                        .height(30.dp)
                        .clip(RoundedCornerShape(30.dp)),
                    enabled = true,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color(0xFF232323)
                    ),
                ) {
                    Text(
                        text = "Report",
                        color = Color.White,
                        fontSize = 10.sp,
                        fontFamily = Poppins.bold
                    )
                }
            }
        }
    }
}
