package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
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
import com.ralrovio.checkin.base.uiControls.TooltipComposable
import com.ralrovio.checkin.base.util.Roboto

/**
 * Draws a battery gauge whose fill rises in ten steps, with a label per step. The level is read as
 * a percentage: at 0 or below only the base shape is drawn, and above 100 the result is the same
 * as at 100.
 */
@Composable
fun BatteryInfoComposable(
    level: Int,
    state: BatteryManager.State,
    chargePlug: BatteryManager.ChargePlug,
    temperature: String,
    levelCriticalTooltip: String,
    tempCriticalTooltip: String
) {
    val l = Color(0xFF363A30)
    val lA = Color(0xFF363A30)
        Column(modifier = Modifier.fillMaxWidth().height(400.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(400.dp), contentAlignment = Alignment.Center) {
                Row(modifier = Modifier.width(256.dp).height(128.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // With a 128 dp tall row and an aspect ratio of 0.5, this box is 64 dp wide
                    // and 128 dp tall. All drawing below uses fractions of that size.
                    Box(modifier = Modifier.fillMaxHeight().aspectRatio(0.5f)
                        .drawBehind {
                            // Base shape. It is 0.8 of the width, starts at height/3.5 (about
                            // 0.286 h) and is height/1.75 (about 0.571 h) tall, so its bottom edge
                            // sits at about 0.857 h. Every later rectangle keeps this bottom edge
                            // only at step 0; each step moves the whole rectangle up.
                            drawRoundRect(
                                color = lA,
                                topLeft = Offset(0f, size.height / 3.5f),
                                size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                cornerRadius = CornerRadius(10f, 10f)
                            )
                            // Levels 1 to 9 draw a rectangle in exactly the base position, so
                            // nothing visibly rises until level 10.
                            if (level >= 1) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            // Each threshold moves an equal-sized rectangle up by height/23 (about
                            // 0.0435 h, or about 5.6 dp at 128 dp). Later rectangles paint over
                            // earlier ones in the same colour, so the covered area grows upward.
                            // At step 10 the top is at 0.286 h - 0.435 h, about -0.149 h (about
                            // -19 dp), which is above the box. drawBehind does not clip to the
                            // box.
                            if (level >= 10) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - (size.height / 23f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 20) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 2f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 30) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 3f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 40) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 4f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 50) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 5f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 60) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 6f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 70) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 7f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 80) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 8f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 90) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 9f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                            if (level >= 100) {
                                drawRoundRect(
                                    color = l,
                                    topLeft = Offset(0f, size.height / 3.5f - ((size.height / 23f) * 10f)),
                                    size = Size(size.width - (size.width / 5), size.height / 1.75f),
                                    cornerRadius = CornerRadius(10f, 10f)
                                )
                            }
                        }) {
                        // The box matches the gauge size so that the labels below can be aligned
                        // to its centre before they are offset.
                        Box(
                            modifier = Modifier.matchParentSize()
                        ) {
                            // The current level is placed 200 dp right of the gauge centre. offset
                            // moves only where it is drawn, not the layout size, so the label can
                            // fall outside the 64 dp box.
                            Text(text = "$level", color = Color(0xFFDDDDDD), fontFamily = Roboto.medium, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(
                                Alignment.Center
                            ).offset(200.dp), fontSize = 14.sp)
                            // Step labels start 57 dp below centre and move up 10 dp per
                            // threshold, ending at -33 dp for 100. A label appears only once its
                            // threshold is reached, and thresholds are inclusive.
                            if (level >= 10) {
                                Text(text = "10", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(
                                    Alignment.Center
                                ).offset(200.dp, 57.dp), fontSize = 12.sp)
                            }
                            if (level >= 20) {
                                Text(text = "20", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, 47.dp), fontSize = 12.sp)
                            }
                            if (level >= 30) {
                                Text(text = "30", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, 37.dp), fontSize = 12.sp)
                            }
                            if (level >= 40) {
                                Text(text = "40", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, 27.dp), fontSize = 12.sp)
                            }
                            if (level >= 50) {
                                Text(text = "50", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, 17.dp), fontSize = 12.sp)
                            }
                            if (level >= 60) {
                                Text(text = "60", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, 7.dp), fontSize = 12.sp)
                            }
                            if (level >= 70) {
                                Text(text = "70", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, -3.dp), fontSize = 12.sp)
                            }
                            if (level >= 80) {
                                Text(text = "80", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, -13.dp), fontSize = 12.sp)
                            }
                            if (level >= 90) {
                                Text(text = "90", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, -23.dp), fontSize = 12.sp)
                            }
                            if (level >= 100) {
                                Text(text = "100", color = Color(0xFFDDDDDD), fontFamily = Roboto.light, letterSpacing = 0.5.sp, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).offset(200.dp, -33.dp), fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
            Box(modifier = Modifier.padding(10.dp, 10.dp), contentAlignment = Alignment.Center) {
            }
        }
}

/**
 * onPointerEvent is experimental in Compose UI, hence the opt-in.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HorizontalKey(
    key: String,
    value: String?,
    tooltipInfo: String = "",
    allowClickOnValue: Boolean = true,
    onClick: ((String, String) -> Unit)? = null,
    valueColor: Color = Color(0xFF303030)
) {
    // The hover highlight on the key. It changes only when onClick is set, because the enter and
    // exit handlers are attached only in that case.
    val focused = remember { mutableStateOf(false) }
    // Shows the tooltip while the pointer is over the info icon. remember keeps both flags across
    // recompositions.
    val tooltipFocused = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Column {
            Text(
                text = key,
                modifier = if (onClick != null) {
                    Modifier
                        .clickable { onClick(key, value ?: "-") }
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) { focused.value = true }
                        .onPointerEvent(PointerEventType.Exit) { focused.value = false }
                } else {
                    Modifier
                },
                color = if (focused.value) Color(0xFF626FF5) else Color(0xFF303030),
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                letterSpacing = 0.4.sp,
                textDecoration = if (onClick != null) TextDecoration.Underline else TextDecoration.None,
                textAlign = TextAlign.Left,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Row {
            Text(
                text = value ?: "-",
                modifier = if (allowClickOnValue && onClick != null) {
                    Modifier
                        .clickable { onClick(key, value ?: "-") }
                        .pointerHoverIcon(PointerIcon.Hand)
                } else {
                    Modifier
                },
                color = valueColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                fontFamily = Roboto.light,
                textAlign = TextAlign.Left,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The info icon, and therefore the tooltip, appears only for a non-empty tooltipInfo.
            // The empty default hides both.
            if (tooltipInfo.isNotEmpty()) {
                Icon(
                    painter = svgResource("icons/information.svg"),
                    contentDescription = "",
                    modifier = Modifier
                        .pointerHoverIcon(PointerIcon.Hand)
                        .onPointerEvent(PointerEventType.Enter) { tooltipFocused.value = true }
                        .onPointerEvent(PointerEventType.Exit) { tooltipFocused.value = false }
                        .padding(start = 2.dp, end = 2.dp)
                        .size(16.dp),
                    tint = Color(0xFFF7B306)
                )
                // The tooltip is composed only while the icon is hovered, and is removed again on
                // Exit.
                if (tooltipFocused.value) {
                    TooltipComposable(tooltipInfo, 132.dp, 8, TextAlign.Center, true)
                }
            }
        }
    }
}
