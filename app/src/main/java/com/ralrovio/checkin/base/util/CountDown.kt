package com.ralrovio.checkin.base.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

/**
 * Counts [expirationTime] minutes down to zero once a second, giving the time left as two-digit
 * minutes and seconds ("04", "59") to [onCountDownChange]; at zero calls [onTimeout]. A new
 * [expirationTime] restarts the count; leaving the composition stops it.
 */
@Composable
fun countDown(expirationTime: Int, onCountDownChange: (String, String) -> Unit, onTimeout: () -> Unit) {
    LaunchedEffect(expirationTime) {
        var left = expirationTime * 60
        while (left > 0) {
            onCountDownChange((left / 60).toString().padStart(2, '0'), (left % 60).toString().padStart(2, '0'))
            delay(1000)
            left--
        }
        onCountDownChange("00", "00")
        onTimeout()
    }
}
