/*
 * Renders one row of a diagnostic results list, with a key label on the left and a status
 * indicator on the right. The indicator is chosen by matching the value against the external and
 * internal test result enums: a coloured dot, a blinking dot while testing, or "N/A". One hover
 * flag is shared by the key text and the info icon, so hovering either highlights both and shows
 * the tooltip. Clicks are wired only when allowClick is true and a callback is supplied.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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

import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.CircleComposable
import com.ralrovio.checkin.base.uiControls.TooltipComposable
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult

import kotlinx.coroutines.delay

/**
 * The value may be null or of any type; onClick gets value.toString(), so a null value arrives as
 * the string "null".
 */
@Composable
fun AutomaticTestKey(key: String, value: Any?, tooltipInfo : String = "", allowClick : Boolean = false, onClick: ((String, String) -> Unit)? = null) {
    // Remembered per call site and flipped only by the pointer Enter and Exit handlers below.
    var showTooltip by remember { mutableStateOf(false)}

    // Both colour tables are evaluated on every recomposition, but only the one matching the
    // value's type is used. For example, InternalDiagnosticTestResult.PASS gives grey here but
    // green in the internal table, and the internal colour is picked.
    val colorExternalTest = when(value){
        ExternalDiagnosticTestResult.PASS -> { Color(0xFF18A900) }
        ExternalDiagnosticTestResult.DAMAGED -> { Color(0xFFB00021) }
        ExternalDiagnosticTestResult.WARNING -> { Color(0xFFFFDA2D) }
        else -> { Color(0xFFE7E7E7) }
    }
    // Internal results have no WARNING branch, so every other internal value falls back to grey.
    val colorInternalTest = when(value){
        InternalDiagnosticTestResult.PASS -> { Color(0xFF18A900) }
        InternalDiagnosticTestResult.DAMAGED -> { Color(0xFFB00021) }
        else -> { Color(0xFFE7E7E7) }
    }

    // Any other type gets pink. A null value stringifies to "null", which is non-empty, so it
    // still shows a pink dot.
    val color = when(value){
        is ExternalDiagnosticTestResult -> {colorExternalTest}
        is InternalDiagnosticTestResult -> {colorInternalTest}
        else -> {Color(0xFFFFC3C3)}
    }

    // The fixed 184 dp width with SpaceBetween pins the indicator to the right edge.
    Row(
        modifier = Modifier.width(184.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ){
        Row(verticalAlignment  = Alignment.CenterVertically){
            Text(
                text = key,
                modifier =
                if (onClick != null && allowClick){
                    // Hover handlers are attached only in the clickable case. A non-clickable key
                    // never raises the tooltip itself; only the info icon can.
                    Modifier
                        .clickable(
                            onClick = { onClick(key, value.toString()) }
                        )
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            showTooltip = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            showTooltip = false
                        }
                }
                else{
                    Modifier
                },
                color =
                if (showTooltip){
                    // The key text takes the highlight colour whenever showTooltip is set,
                    // including when the pointer is over the info icon.
                    Color(0xFF626FF5)
                } else{
                    Color(0xFF303030)
                },
                fontSize = 14.sp,
                fontWeight = FontWeight(weight = 400),
                fontFamily = Roboto.light,
                textDecoration =
                if (onClick != null && allowClick)
                    TextDecoration.Underline
                else
                    TextDecoration.None,
                textAlign = TextAlign.Left,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                lineHeight = 16.sp
            )

            // With the default empty tooltipInfo, neither the icon nor the tooltip is composed.
            if(tooltipInfo.isNotEmpty()){
                Icon(
                    painter = svgResource("icons/moreinfo.svg"),
                    contentDescription =  "",
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) {
                            showTooltip = true
                        }
                        .onPointerEvent(PointerEventType.Exit) {
                            showTooltip = false
                        }
                        .padding(start = 5.dp, end = 5.dp)
                        .size(15.dp),
                    tint =
                    if (showTooltip){
                        Color(0xFF626FF5)
                    } else{
                        Color(0xFF777777)
                    }
                )

                if (showTooltip) {
                    // The tooltip is composed inside the inner Row, and only while the pointer is
                    // over the key or the icon.
                    TooltipComposable(tooltipInfo, 182.dp, 5, TextAlign.Center, true)
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // TESTING from either enum replaces the dot with a 30,000 ms blinking countdown.
            if(value == ExternalDiagnosticTestResult.TESTING || value == InternalDiagnosticTestResult.TESTING){
                blink(30000)
            }
            else if(value == ExternalDiagnosticTestResult.NOT_APPLY || value == InternalDiagnosticTestResult.NOT_APPLY) {
                Text(text = "N/A",
                    color = Color(0xFF303030), fontSize = 14.sp,
                    lineHeight = 16.sp,  // Ajustar la altura de l√≠nea
                    fontWeight = FontWeight(weight = 400),
                    fontFamily = Roboto.light,
                    textAlign = TextAlign.Left)
            }
            else{
                // An empty-string value leaves this column blank.
                if(value.toString().isNotEmpty()){
                    CircleComposable(size = 10.dp, color = color)
                }
            }
        }
    }
}

/**
 * Counts down from totalTime in 1000 ms ticks, toggling the dot colour on each tick, then stays
 * red. This composable leaves composition when the value stops being TESTING, so re-entering
 * TESTING starts a fresh countdown.
 */
@Composable
private fun blink(totalTime : Long) {
    var currentTime by remember { mutableStateOf(totalTime) }
    var blink by remember { mutableStateOf(false) }
    var isTimerRunning by remember { mutableStateOf(true) }

    // Because currentTime is a key, each decrement cancels and relaunches the effect. That
    // relaunch schedules the next tick, so 30000 gives 30 ticks of about one second each.
    LaunchedEffect(key1 = currentTime, isTimerRunning) {
        if (currentTime > 0 && isTimerRunning) {
            delay(1000)
            currentTime -= 1000
            blink = !blink
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // While time remains, the colour alternates each second between blue and light grey; at
        // zero it turns red.
        Surface(
            modifier = Modifier.width(10.dp).height(10.dp),
            shape = CircleShape,
            color = if(currentTime > 0) { if (blink) Color(0xFF3FB3F1) else Color(0xFFD8D8D8)}
            else {
                Color(0xFFB00021)
            }){}
    }
}
