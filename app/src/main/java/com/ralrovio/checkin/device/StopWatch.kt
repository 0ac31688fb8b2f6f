/*
 * Counts elapsed real time on a main-thread coroutine and turns it into text. start() launches a
 * loop that adds the measured time between wake-ups to an observable counter, pause() cancels that
 * loop, and getFormattedTime() gives text a caller can pass to StopWatchDisplay.
 */
package com.ralrovio.checkin.device

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Elapsed-time counter read by compose. start() and pause() may be called repeatedly: a running
 * watch ignores start() and a paused one ignores pause(). Time accumulates across pauses.
 */
class StopWatch {
    /**
     * Backed by compose state, so a composable that reads getFormattedTime() recomposes on each
     * tick.
     */
    private var elapsedMillis by mutableStateOf(0L)
    private var job: Job? = null

    fun start() {
        if (job?.isActive == true) return
        job = CoroutineScope(Dispatchers.Main).launch {
            // Set fresh on each start, so time spent paused is never added.
            var last = System.currentTimeMillis()
            while (isActive) {
                delay(10)
                val now = System.currentTimeMillis()
                // Adds the measured gap, not the requested 10 ms, because delay can oversleep; a
                // wake-up after 16 ms adds 16.
                elapsedMillis += now - last
                last = now
            }
        }
    }

    fun pause() {
        job?.cancel()
        job = null
    }

    /**
     * mm:ss:cc (minutes, seconds, hundredths).
     */
    fun getFormattedTime(): String {
        val total = elapsedMillis
        // Minutes are not wrapped, so 100 minutes prints three digits. Example: 83456 ms gives 1
        // minute, 83 % 60 = 23 seconds and 8345 % 100 = 45 hundredths, which formats as
        // "01:23:45".
        val minutes = total / 60_000
        val seconds = total / 1000 % 60
        val hundredths = total / 10 % 100
        return "%02d:%02d:%02d".format(minutes, seconds, hundredths)
    }
}

@Composable
fun StopWatchDisplay(title: String, time: String) {
    Column(modifier = Modifier.padding(10.dp)) {
        Text(text = title, color = Color.White, fontSize = 10.sp)
        Text(text = time, color = Color.White, fontSize = 18.sp)
    }
}
