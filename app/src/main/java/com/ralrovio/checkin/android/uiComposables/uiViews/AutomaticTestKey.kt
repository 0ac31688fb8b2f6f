/*
 * Renders one row of a diagnostic results list: a label on the left and a status marker on the
 * right. The label can be clickable, and it can have an info icon that shows a tooltip while
 * hovered. The value may be an internal result, an external result or any other object, and its
 * type and state pick both the marker's colour and which marker is drawn. Running tests are handed
 * to blink, which keeps its own countdown, and coming-soon tests to comingSoonBadge. A single
 * hover flag is shared by the label and the icon, and the file-level opt-in covers the
 * experimental pointer-event modifiers used below.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
package com.ralrovio.checkin.android.uiComposables.uiViews

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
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
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.CircleComposable
import com.ralrovio.checkin.base.uiControls.TooltipComposable
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult

import dev.icerock.moko.resources.compose.stringResource

import java.util.Locale

/**
 * The click callback fires only when allowClick is true and onClick is non-null, and it receives
 * the key and value.toString(), so a null value is passed as the text "null". An empty tooltipInfo
 * hides the info icon and the tooltip altogether.
 */
@Composable
fun AutomaticTestKey(
    key: String,
    value: Any?,
    tooltipInfo: String = "",
    allowClick: Boolean = false,
    onClick: ((String, String) -> Unit)? = null
) {
    // The hover flag is remembered across recompositions, and both the label and the icon set it
    // on Enter and clear it on Exit, so hovering either one recolours both and shows the tooltip
    // when there is one.
    val focused = remember { mutableStateOf(false) }

    // Internal results give PASS and DAMAGED their own colours, while every other internal state
    // and every non-internal value gets the shared fallback colour.
    val colorInternalTest =
        if (value is InternalDiagnosticTestResult) {
            when (value) {
                InternalDiagnosticTestResult.PASS -> Color(0xFF18A900)
                InternalDiagnosticTestResult.DAMAGED -> Color(0xFFB00021)
                else -> Color(0xFFD8D8D8)
            }
        } else
            Color(0xFFD8D8D8)
    // The same mapping is repeated for external results because the two result enums are distinct
    // types.
    val colorExternalTest =
        if (value is ExternalDiagnosticTestResult) {
            when (value) {
                ExternalDiagnosticTestResult.PASS -> Color(0xFF18A900)
                ExternalDiagnosticTestResult.DAMAGED -> Color(0xFFB00021)
                else -> Color(0xFFD8D8D8)
            }
        } else
            Color(0xFFD8D8D8)

    // Non-diagnostic values, such as a plain string like "12" or null, get a separate fallback
    // colour, so they draw a circle that looks different from an internal or external result in an
    // unlisted state.
    val color = when (value) {
        is InternalDiagnosticTestResult -> colorInternalTest
        is ExternalDiagnosticTestResult -> colorExternalTest
        else -> Color(0xFFFFC3C3)
    }

    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label keeps to one line and is cut with an ellipsis, and its underline depends
            // on the same condition as its click handler, so only working links are underlined.
            Text(
                text = key,
                modifier = if (onClick != null && allowClick)
                    Modifier
                        .clickable { onClick.invoke(key, value.toString()) }
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            focused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            focused.value = false
                        }
                else
                    Modifier,
                color = if (focused.value) Color(0xFF626FF5) else Color(0xFF303030),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = com.ralrovio.checkin.base.util.Roboto.light,
                textAlign = TextAlign.Left,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textDecoration = if (onClick != null && allowClick) TextDecoration.Underline else TextDecoration.None
            )
            // The icon and the tooltip exist only when there is tooltip text to show.
            if(tooltipInfo.isNotEmpty()) {
                val svgPainter = svgResource("icons/moreinfo.svg")

                Icon(
                    svgPainter, "",
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            focused.value = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            focused.value = false
                        }
                        .padding(start = 5.dp, top = 0.dp, end = 5.dp, bottom = 0.dp)
                        .size(15.dp),
                    tint = if (focused.value) Color(0xFF626FF5) else Color(0xFF777777),
                )

                // The tooltip is composed only while hovered, so leaving the label or the icon
                // removes it from the composition.
                if (focused.value) {
                    TooltipComposable(
                        tooltipInfo,
                        182.dp,
                        8,
                        TextAlign.Center,
                        true
                    )
                }
            }
        }
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // COMING_SOON is checked only for internal results, so any other value, external
            // results included, that is not TESTING or NOT_APPLY falls through to the circle
            // branch.
            when {
                value is InternalDiagnosticTestResult && value == InternalDiagnosticTestResult.TESTING || value is ExternalDiagnosticTestResult && value == ExternalDiagnosticTestResult.TESTING -> {

                    blink()
                }
                value is InternalDiagnosticTestResult && value == InternalDiagnosticTestResult.NOT_APPLY || value is ExternalDiagnosticTestResult && value == ExternalDiagnosticTestResult.NOT_APPLY -> {
                    Text(
                        text = stringResource(MR.strings.na).uppercase(Locale.ROOT),
                        color = Color(0xFF303030),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = com.ralrovio.checkin.base.util.Roboto.light,
                        textAlign = TextAlign.Left,
                        lineHeight = 16.sp
                    )
                }
                value is InternalDiagnosticTestResult && value == InternalDiagnosticTestResult.COMING_SOON -> {
                    comingSoonBadge()
                }
                else -> {
                    // On a null value, toString() gives "null", which is not empty, so a circle is
                    // still drawn, and only a value whose text is empty, such as an empty string,
                    // shows no marker.
                    if (value.toString().isNotEmpty()) {
                        CircleComposable(
                            size = 10.dp,
                            color = color
                        )
                    }
                }
            }
        }
    }
}

/**
 * The marker alternates between two colours once a second for 30 seconds and then stays on a final
 * colour. Its state is remembered by position in the composition, so leaving the TESTING state and
 * entering it again starts the countdown from the beginning.
 */
@Composable
private fun blink() {
    val totalTime = 30000L // Temps total en millisecondes (30 sec)
    var currentTime by remember { mutableStateOf(totalTime) }
    var blinkState by remember { mutableStateOf(false) }
    var isTimerRunning by remember { mutableStateOf(true) } // Contrôle de l'exécution du timer

    // Gestion du clignotement et du timer
    LaunchedEffect(currentTime, isTimerRunning) {
        // The effect is keyed on currentTime, so each decrement cancels and relaunches it, which
        // gives one delay per launch and forms the loop. When currentTime reaches 0 the condition
        // fails and no further delay runs.
        if (currentTime > 0 && isTimerRunning) {
            kotlinx.coroutines.delay(1000) // pause d'une seconde
            currentTime -= 1000 // décrémentation du temps restant
            blinkState = !blinkState // changement d'état du clignotement
        }
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val circleShape = CircleShape
        // After 30 ticks currentTime is 30000 - 30 × 1000 = 0, so this branch is no longer taken
        // and the marker stays on the final colour.
        val color = if (currentTime > 0) {
            if (blinkState) Color(0xFF3FB3F1) else Color(0xFFD8D8D8)
        } else{
            Color(0xFFB00021)
        }
        // The 10 dp circle matches the size CircleComposable is given in the default branch, so
        // the running marker lines up with the finished ones.
        Surface(
            modifier = Modifier.width(10.dp).height(10.dp), shape = circleShape,
            color = color,
            ) {}
    }
}

/**
 * Draws an empty card with 8 dp rounded corners and a thin border as the COMING_SOON marker, with
 * no content and no size modifier.
 */
@Composable
private fun comingSoonBadge() {
    val shape = RoundedCornerShape(8.dp)

    Card(
        shape = shape,
        border = BorderStroke(0.2.dp,Color(0xFF777777))
    ) {

    }
}
