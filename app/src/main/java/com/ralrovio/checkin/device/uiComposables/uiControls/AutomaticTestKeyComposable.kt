/*
 * Renders one row of a device test report: a key label on the left and a status marker on the
 * right, derived from a test result value. The value may be an external or internal diagnostic
 * result, a part verification result, or anything else. Its runtime type picks one of three colour
 * mappings. A result still being tested shows a blinking circle driven by the private timer
 * composable below. A not-applicable result shows bold "N/A" text, and every other value shows a
 * solid circle in the chosen colour.
 */
package com.ralrovio.checkin.device.uiComposables.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrovio.checkin.device.uiComposables.util.fonts.Poppins
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.IosPartVerificationResult

import kotlinx.coroutines.delay

/**
 * Takes the value as Any? so callers can pass any of the three result types; null or an
 * unrecognised type falls through to the grey colour.
 */
@Composable
fun AutomaticTestKeyComposable(key: String, value: Any?) {
    // An external result other than PASS or DAMAGED maps to Color.Unspecified rather than grey;
    // TESTING and NOT_APPLY never reach the circle, so only other external values would be drawn
    // with it.
    val colorExternalTest = when (value) {
        is ExternalDiagnosticTestResult -> when (value) {
            ExternalDiagnosticTestResult.PASS -> Color(0xFFFCE34D)
            ExternalDiagnosticTestResult.DAMAGED -> Color(0xFFB00021)
            else -> Color.Unspecified
        }

        else -> Color(0xFFD8D8D8)
    }

    // All three mappings are evaluated on every recomposition whatever the value's type; only the
    // one matching that type is picked below.
    val colorInternalTest = when (value) {
        is InternalDiagnosticTestResult -> when (value) {
            InternalDiagnosticTestResult.PASS -> Color(0xFFFCE34D)
            InternalDiagnosticTestResult.DAMAGED -> Color(0xFFB00021)
            else -> Color(0xFFD8D8D8)
        }

        else -> Color(0xFFD8D8D8)
    }

    // Uses the same yellow, red and grey scheme as the diagnostic results, with orange added for a
    // replaced part.
    val colorVerification = when (value) {
        is IosPartVerificationResult -> when (value) {
            IosPartVerificationResult.ORIGINAL -> Color(0xFFFCE34D)
            IosPartVerificationResult.REPLACED -> Color(0xFFFF881B)
            IosPartVerificationResult.DAMAGED -> Color(0xFFB00021)
            IosPartVerificationResult.UNKNOWN -> Color(0xFFD8D8D8)
            else -> Color(0xFFD8D8D8)
        }

        else -> Color(0xFFD8D8D8)
    }

    // Use the color according to the type of the test data
    val color = when (value) {
        is ExternalDiagnosticTestResult -> colorExternalTest
        is InternalDiagnosticTestResult -> colorInternalTest
        is IosPartVerificationResult -> colorVerification
        else -> Color(0xFFD8D8D8)
    }

    // Layout for the string and colored sphere
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 5.dp, top = 3.dp, end = 5.dp, bottom = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        //Text of key
        Row(
            modifier = Modifier.weight(5f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A single line with an ellipsis keeps long keys inside their 5 to 1.2 width share, so
            // the marker column stays aligned across rows.
            Text(
                text = key,
                color = Color(0xFF6C6C6C),
                fontSize = 10.sp,
                fontFamily = Poppins.normal,
                textAlign = TextAlign.Left,
                lineHeight = 10.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
        // Container for the color circle or the N/A text, aligned to the right
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1.2f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // TESTING is checked first so an in-progress result blinks instead of falling into the
            // N/A or colour branches.
            if (value == ExternalDiagnosticTestResult.TESTING || value == InternalDiagnosticTestResult.TESTING) {
                // Blinking
                blink(30000)//30 seconds
            } else {
                // NOT_APPLY of any of the three types replaces the circle with text, so the colour
                // computed for it is never drawn.
                if (value == ExternalDiagnosticTestResult.NOT_APPLY || value == InternalDiagnosticTestResult.NOT_APPLY || value == IosPartVerificationResult.NOT_APPLY) {
                    Text(
                        text = "N/A",
                        color = Color.Black,
                        fontSize = 10.sp,
                        fontStyle = FontStyle.Normal,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Poppins.normal,
                        textAlign = TextAlign.Left,
                        lineHeight = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                } else {
                    Surface(
                        modifier = Modifier
                            .width(10.dp)
                            .height(10.dp),
                        shape = CircleShape,
                        color = color,
                        elevation = 0.dp,
                        content = {}
                    )
                }
            }
        }
    }
}

/**
 * Shows a circle that toggles between blue and grey every second until totalTime runs out, then
 * turns red. Its state is remembered per call site, so the countdown restarts whenever the blink
 * leaves composition and comes back, for example when a value switches away from TESTING and later
 * back.
 */
@Composable
private fun blink(totalTime: Long) {
    // Stato per gestire il tempo rimanente e il colore del pallino
    var currentTime by remember { mutableStateOf(totalTime) }
    // Starts false, so the first second shows grey and the first tick turns the circle blue.
    var blinkOn by remember { mutableStateOf(false) }
    var isTimerRunning by remember { mutableStateOf(true) }

    // Effetto per aggiornare il timer
    LaunchedEffect(currentTime, isTimerRunning) {
        // Finché currentTime è maggiore di 0
        if (currentTime > 0 && isTimerRunning) {
            // Each run ends by changing currentTime, which is an effect key, so the effect
            // relaunches and waits again; with 30000 this chains 30 one-second ticks before the
            // condition fails.
            delay(1000L) // Delay di 1 secondo
            // Subtracting 1000 from a multiple of 1000 lands exactly on 0; any other totalTime
            // goes negative, which the greater-than-zero checks also treat as expired.
            currentTime -= 1000L // Sottrai 1 secondo
            blinkOn = !blinkOn // Alterna il colore del pallino
        }
    }
    Column() {
        Surface(
            modifier = Modifier
                .width(10.dp)
                .height(10.dp),
            shape = CircleShape,
            color = if (currentTime > 0) {
                // Red after expiry is the same colour used for DAMAGED results.
                if (blinkOn) Color(0xFF3FB3F1) else Color(0xFFD8D8D8)
            } else Color(0xFFB00021),
            elevation = 0.dp,
            content = {},
        )

    }
}
