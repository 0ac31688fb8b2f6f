/*
 * Renders an icon button that swaps between two icon strings while the pointer is over it, and
 * shows a one-line text hint in a popup menu during that hover. Each composable keeps one
 * remembered hover flag. Pointer enter and exit handlers on the wrapping Column set that flag, and
 * it decides both which icon is shown and whether the menu is expanded. The second variant wraps
 * the button in an elevated white Surface, passes enabled state and icon tint through to
 * BorderButtonComposable, and can leave the hint out.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.util.Roboto

/**
 * Plain variant with no surface; enabled and tint are not passed, so BorderButtonComposable falls
 * back on its own defaults for them.
 */
@Composable
fun IconButtonComposable(
    iconWithoutHover: String,
    iconHover: String,
    toolTip: String,
    width: Dp = 40.dp,
    height: Dp = 40.dp,
    color: Color = Color.White,
    onClick: () -> Unit
) {
    // remember keeps the flag across recompositions, and writing to it causes a recomposition,
    // which picks the icon again.
    val displayHover = remember { mutableStateOf(false) }

    // Example: after an Enter event the flag is true, so iconHover goes to the button; after Exit
    // it is false again and iconWithoutHover returns.
    val icon = if (displayHover.value) {
        iconHover
    } else {
        iconWithoutHover
    }

    // Hover is tracked on the Column that holds the button, not on the button itself.
    Column(
        modifier = Modifier
            .onPointerEvent(PointerEventType.Enter) {
                displayHover.value = true
            }.onPointerEvent(PointerEventType.Exit) {
                displayHover.value = false
            }
    ) {
            BorderButtonComposable(icon, color, width, height, onClick = onClick)

            // The menu's expanded state is the hover flag itself, and the dismiss lambda clears
            // it, so the hint opens and closes with hover alone.
            DropdownMenu(
                displayHover.value,
                { displayHover.value = false },
                focusable = false,
                modifier = Modifier.background(Color(0xFFE6E6E6)),
                content = {
                    Box(contentAlignment = Alignment.TopStart) {
                        Row(verticalAlignment = Alignment.Top) {
                            // Capped at one line with an ellipsis, so a long hint is cut off
                            // instead of wrapping.
                            Text(
                                toolTip,
                                modifier = Modifier.padding(start = 5.dp, end = 5.dp),
                                color = Color(0xFF434343),
                                fontSize = 8.sp,
                                fontFamily = Roboto.regular,
                                fontWeight = FontWeight.W400,
                                letterSpacing = (-0.084).sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                lineHeight =  10.sp
                            )
                        }
                    }
                })

    }
}


@Composable
fun IconButtonV2Composable(
    iconWithoutHover: String,
    iconHover: String,
    toolTip: String,
    width: Dp = 40.dp,
    height: Dp = 40.dp,
    color: Color = Color.White,
    showTooltip: Boolean = true,
    shape: Shape = RoundedCornerShape(0.dp),
    enabled: Boolean = true,
    iconTint: Color? = null,
    elevation: Dp = 3.dp,
    onClick: () -> Unit
) {
    // Same hover flag as in the first variant, read both for the icon choice and for the menu
    // state.
    val displayHover = remember { mutableStateOf(false) }

    val icon = if (displayHover.value) {
        iconHover
    } else {
        iconWithoutHover
    }

    // The surface colour is fixed to white; the color parameter goes to the button instead.
    Surface(shape = shape, color = Color.White, elevation = elevation) {
        Column(
            modifier = Modifier
                .onPointerEvent(PointerEventType.Enter) {
                    displayHover.value = true
                }.onPointerEvent(PointerEventType.Exit) {
                    displayHover.value = false
                }
        ) {
            // These arguments are positional, so their order must match BorderButtonComposable's
            // parameters: icon, color, width, height, enabled, tint, then the click handler.
            BorderButtonComposable(icon, color, width, height, enabled, iconTint, onClick)

            // When this is false no menu is composed, but hovering still swaps the icon.
            if (showTooltip) {
                DropdownMenu(
                    displayHover.value,
                    { displayHover.value = false },
                    focusable = false,
                    modifier = Modifier.background(Color(0xFFE6E6E6)),
                    content = {
                        Box(contentAlignment = Alignment.TopStart) {
                            Row(verticalAlignment = Alignment.Top) {
                                Text(
                                    toolTip,
                                    modifier = Modifier.padding(start = 5.dp, end = 5.dp),
                                    color = Color(0xFF434343),
                                    fontSize = 8.sp,
                                    fontFamily = Roboto.regular,
                                    fontWeight = FontWeight.W400,
                                    letterSpacing = (-0.084).sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    lineHeight = 10.sp
                                )
                            }
                        }
                    })
            }
        }
    }

}
