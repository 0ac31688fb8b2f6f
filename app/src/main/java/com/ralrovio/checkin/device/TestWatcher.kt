/*
 * Shows three stopwatches, for device detection, device read and the whole test, in one coloured
 * bar, driven purely by boolean flags from the caller. On every composition each true flag calls
 * start or pause on its watch, and the stop flag is checked after the start flag. The detection
 * and read watches live for as long as the composable does. The test watch is recreated whenever a
 * new true reset value arrives.
 */
package com.ralrovio.checkin.device

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun TestWatcher(
    deviceDetectionStarted: Boolean = false,
    deviceDetectionStopped: Boolean = true,
    deviceReadStarted: Boolean = false,
    deviceReadStopped: Boolean = true,
    testStarted: Boolean = false,
    testStopped: Boolean = true,
    reset: Boolean = false,
    onClose: () -> Unit
) {
    // Remembered without keys, so reset never replaces these two watches.
    val deviceDetectionStopWatch = remember { StopWatch() }
    val deviceReadStopWatch = remember { StopWatch() }
    // Bumped on each reset so the test watch is created afresh.
    val testWatchGeneration = remember { mutableStateOf(0) }
    // Keyed on reset, so each new reset value is picked up.
    val restart = remember(reset) { mutableStateOf(reset) }
    // Resets the test watch once, then clears the flag so later passes skip this.
    if (restart.value) {
        // Example: reset goes from false to true, so the new state starts true and the generation
        // moves from 0 to 1, which re-keys the test watch below.
        testWatchGeneration.value++
        restart.value = false
    }
    val testStopWatch = remember(testWatchGeneration.value) { StopWatch() }
    // A replaced (or left) test watch stops ticking.
    DisposableEffect(testStopWatch) { onDispose { testStopWatch.pause() } }

    // When both flags of a pair are true, pause is called after start on the same pass.
    if (deviceDetectionStarted) deviceDetectionStopWatch.start()
    if (deviceDetectionStopped) deviceDetectionStopWatch.pause()
    if (deviceReadStarted) deviceReadStopWatch.start()
    if (deviceReadStopped) deviceReadStopWatch.pause()

    if (testStarted) testStopWatch.start()
    if (testStopped) testStopWatch.pause()

    // The bar is 500 by 80 dp, shifted 400 dp right, and only its bottom corners are rounded.
    Row(
        modifier = Modifier
            .width(500.dp)
            .height(80.dp)
            .offset(x = 400.dp)
            .clip(RoundedCornerShape(0.dp, 0.dp, 20.dp, 20.dp))
            .background(Color(0xFF818CF7)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically

    ) {
        StopWatchDisplay("Device Detection Duration", deviceDetectionStopWatch.getFormattedTime())
        StopWatchDisplay("Device Read Duration", deviceReadStopWatch.getFormattedTime())
        StopWatchDisplay("Device Test Duration", testStopWatch.getFormattedTime())
    }
}
