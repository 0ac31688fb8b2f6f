/*
 * Draws a dark, full-width status bar split into three equal cells: status text with an optional
 * device name on the left, a progress indicator in the middle while a device is connected, and an
 * empty cell on the right. The text and progress cells each run their own 30-second countdown. A
 * LaunchedEffect keyed on the remaining time waits one second, subtracts 1000 ms and relaunches
 * because its key changed. When the count reaches zero, the composable body switches to its
 * finished state. Separate composables render a "Download PDF" row and a completion date with an
 * outlined download button.
 */
package com.ralrovio.checkin.device.uiComposables.uiComponents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.device.Font
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.RectangleShape
import com.ralrovio.checkin.device.uiComposables.uiControls.ProgressComposable
import kotlinx.coroutines.delay

/**
 * Shows a white circle holding a dark download icon, followed by a one-line white "Download PDF"
 * label in the Poppins family.
 */
@Composable
fun DownloadPdfRow() {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(start = 2.dp, top = 2.dp, end = 10.dp, bottom = 2.dp)
    ) {
        Surface(
            shape = CircleShape,
            color = Color.White,
            border = BorderStroke(width = 1.dp, color = Color(0xFFFFFFFF)),
            modifier = Modifier.padding(start = 2.dp, top = 2.dp, end = 5.dp, bottom = 2.dp)
        ) {
            Icon(
                painter = svgResource("icons/save_alt.svg"),
                contentDescription = "Menu",
                tint = Color(0xFF232323),
                modifier = Modifier.padding(2.dp).size(15.dp)
            )
        }
        // Builds the family from the imported Font helper, using a family name and an asset file
        // name, with normal weight and style.
        val poppinsFontFamily = FontFamily(Font("Poppins", "Poppins.ttf", FontWeight.Normal, FontStyle.Normal))
        Text(
            text = "Download PDF",
            color = Color(0xFFFFFFFF),
            fontSize = 12.sp,
            fontFamily = poppinsFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * connectedDevice decides three things: whether both countdowns run, whether the device name can
 * show and whether the progress cell exists at all. progress is passed through to
 * ProgressComposable until that countdown ends.
 */
@Composable
fun StatusFloatingBarComposable(status: String, deviceName: String?, connectedDevice: Boolean, progress: Int){
    Row(
        modifier            = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment   = Alignment.Top
    ) {
        Surface(
            modifier   = Modifier.fillMaxSize(),
            shape = RectangleShape,
            color = Color(0xFF232323),
            elevation  = 5.dp,
        ) {
            Row(
                modifier   = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment   = Alignment.Top
            ) {
                // Each of the three child rows has weight(1f), so they split the bar's width into
                // thirds. The padding on the left and right cells narrows only their own content
                // area.
                Row (
                    modifier   = Modifier
                                    .padding(start = 20.dp, end = 20.dp)
                                    .weight(1f)
                                    .fillMaxHeight(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment   = Alignment.CenterVertically
                ){
                    // 30000 ms is 30 one-second ticks. Passing connectedDevice as runTimer means
                    // the remembered timer resets whenever the connection flag changes, because
                    // TriggeredText keys its state on runTimer.
                    TriggeredText(30000, connectedDevice, status, deviceName)
                }
                Row (
                    modifier   = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment   = Alignment.Top
                ){
                    // TriggeredProgress only enters composition while connected. When it leaves,
                    // its unkeyed remembered timer is discarded, so a later reconnect starts a
                    // fresh 30-second countdown.
                    if (connectedDevice){
                        TriggeredProgress(30000, true, progress)
                    }
                }
                // The right cell has no content but keeps its weight, so the other two cells stay
                // at one third of the width each.
                Row (
                    modifier   = Modifier
                        .padding(start = 10.dp, end = 10.dp)
                        .weight(1f)
                        .fillMaxHeight(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment   = Alignment.CenterVertically
                ){
                }
            }
        }
    }
}

/**
 * Renders the status line. While the countdown runs it shows the given status and the device name.
 * Once 30 s pass it shows "Disconnect to finish" and hides the name.
 */
@Composable
private fun TriggeredText(
    totalTime: Long,
    runTimer: Boolean = false,
    status: String,
    deviceName: String?
) {
    // These values are keyed on runTimer and status, so a change of connection restarts the timer
    // and a new status replaces the text unless the timer has already expired.
    var currentTime by remember(runTimer) { mutableStateOf(totalTime) }
    // The countdown starts only if runTimer is true. With runTimer false nothing ticks, and the
    // device name never shows.
    var isTimerRunning by remember(runTimer) { mutableStateOf(runTimer) }
    var textStatus by remember(status, runTimer) {
        mutableStateOf(if (currentTime <= 0L) "Disconnect to finish" else status)
    }



    // Each decrement changes the currentTime key, which cancels this effect and launches it again,
    // so every launch performs exactly one step. For example, 30000 becomes 29000 after one
    // second, and 30 launches bring it to 0.
    LaunchedEffect(currentTime, isTimerRunning) {
        if (currentTime > 0 && isTimerRunning) {
            delay(1000)
            currentTime -= 1000L
        }
    }

    // This check runs in the composable body, not in the effect. At 0 it flips the flag and text,
    // and that state write causes one more recomposition in which the condition is false, so the
    // block fires once per countdown.
    if (currentTime <= 0L && isTimerRunning) {
        isTimerRunning = false
        textStatus = "Disconnect to finish"
    }
    Text(
        text = textStatus,
                color = Color.White,
                fontSize = 16.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
    )
    // The name shows only while the timer runs, so it disappears 30 s after connecting or
    // immediately when not connected.
    if (deviceName!= null && isTimerRunning){
        Text(
            text = "  :   "+deviceName,
            color = Color.White,
            fontSize = 16.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }

}

/**
 * Unlike TriggeredText, these remember calls have no keys. A runTimer value passed after the first
 * composition is ignored until the composable leaves and re-enters composition.
 */
@Composable
private fun TriggeredProgress(
    totalTime: Long,
    runTimer: Boolean = false,
    progress: Int
) {
    var currentTime by remember { mutableStateOf(totalTime) }
    var isTimerRunning by remember { mutableStateOf(runTimer) }

    LaunchedEffect(currentTime, isTimerRunning) {
        if (currentTime > 0 && isTimerRunning) {
            delay(1000)
            currentTime -= 1000L
        }
    }

    if (currentTime <= 0L && isTimerRunning) {
        isTimerRunning = false
    }

    // While counting, this shows the live progress value. After expiry, or if the timer never ran,
    // it shows 100 no matter what progress is.
    if (isTimerRunning){
        ProgressComposable(progress)
    }else{
        ProgressComposable(100)
    }
}

/**
 * Shows the completion date and a download button once its own countdown has ended and loading is
 * true. Before that it draws nothing.
 */
@Composable
private fun TriggeredDownloadPdf(
    totalTime: Long,
    runTimer: Boolean = false,
    date: String,
    loading: Boolean
) {
    var currentTime by remember { mutableStateOf(totalTime) }
    var isTimerRunning by remember { mutableStateOf(runTimer) }

    LaunchedEffect(currentTime, isTimerRunning) {
        if (currentTime > 0 && isTimerRunning) {
            delay(1000)
            currentTime -= 1000L
        }
    }

    if (currentTime <= 0L && isTimerRunning) {
        isTimerRunning = false
    }
    // If runTimer was false from the start, isTimerRunning is already false, so this content
    // appears as soon as loading is true without any wait.
    if (!isTimerRunning && loading) {
        Text(
            text = "Completed on: $date",
            color = Color.White,
            fontSize = 14.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        DownloadPdfButton()
    }
}

/**
 * Draws a transparent rounded pill with a 1.5 dp white outline and no elevation, holding a
 * "Download PDF" label. The surface is made tappable through the clickable modifier.
 */
@Composable
private fun DownloadPdfButton(){
    Surface (
        modifier            = Modifier
                                .padding(start = 20.dp, end = 10.dp)
                                .clickable { },
        shape = RoundedCornerShape(25.dp),
        border     = BorderStroke(1.5f.dp, Color(0xFFFFFFFF)),
        color = Color.Transparent,
        elevation           = 0.dp,
    ){
        // fillMaxWidth inside the surface makes the label span the pill, and TextAlign.Left keeps
        // the text at its start edge.
        Text(
            modifier            = Modifier.padding(horizontal = 10.dp, vertical = 3.dp).fillMaxWidth(),
            text                = "Download PDF",
            color               = Color(0xFFFFFFFF),
            fontSize            = 14.sp,
            fontStyle           = FontStyle.Normal,
            fontWeight          = FontWeight.Normal,
            textAlign           = TextAlign.Left,
            lineHeight          = 14.sp,
            overflow            = TextOverflow.Ellipsis,
            maxLines            = 1
        )
    }
}
