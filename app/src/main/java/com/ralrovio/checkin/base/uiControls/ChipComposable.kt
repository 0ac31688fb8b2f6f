/*
 * Draws a pill-shaped chip that shows text, an SVG image, or both. It swaps its text, background
 * and border colours while the pointer hovers, but only when a click handler is given.
 * ChipListComposable turns a list of strings into a chip for the first item plus a "+N" chip for
 * the rest. Clicking "+N" opens a dropdown that lists every item. The expanded and dismissed flags
 * are shared between the "+N" click handler and the dropdown's dismiss callback, so a click that
 * follows a dismissal does not reopen the menu.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.compose.DropdownMenuUI
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.util.Roboto

/**
 * Each hovered colour defaults to the same value as its normal one, so hovering changes nothing
 * visible unless the caller passes different hovered colours.
 */
@Composable
fun ChipComposable(
    text: String,
    hoveredTextColor: Color = Color(0xFF818CF7),
    textColor: Color = Color(0xFF818CF7),
    backgroundColor: Color = Color(0xFFEFF0FB),
    hoveredBackgroundColor: Color = Color(0xFFEFF0FB),
    borderColor: Color = Color.White,
    hoveredBorderColor: Color = Color.White,
    image: String = "",
    showImageAndText: Boolean = false,
    shape: Shape = RoundedCornerShape(100.dp),
    onClick: (() -> Unit)? = null
) {
    // Passed to clickable together with indication = null, so pressing the chip draws no ripple or
    // other press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // Local to each chip and starts false; only onEnter and onExit change it, and only when
    // onClick is non-null.
    var isHovered by remember { mutableStateOf(false) }
    // The hand cursor is shown only for chips that can be clicked.
    val pointerIcon = if (onClick != null) PointerIcon.Hand else PointerIcon.Default
    // Keyed on onClick, so the wrapper is rebuilt only when the handler changes; with a null
    // onClick the chip still receives clicks, but they do nothing.
    val onClickCallback = remember<() -> Unit>(onClick) { {
        onClick?.invoke()
    } }
    // Hover state only changes for clickable chips
    val onEnter = remember(onClick) { { _: AwaitPointerEventScope, _: PointerEvent ->
        if (onClick != null) isHovered = true
    } }
    val onExit = remember(onClick) { { _: AwaitPointerEventScope, _: PointerEvent ->
        if (onClick != null) isHovered = false
    } }
    // The border is always 1dp wide; only its colour follows the hover state.
    val border = BorderStroke(1.dp, if (isHovered) hoveredBorderColor else borderColor)
    val bgColor = if (isHovered) hoveredBackgroundColor else backgroundColor
    val txtColor = if (isHovered) hoveredTextColor else textColor

    Row (verticalAlignment = Alignment.CenterVertically) {
        Surface(
            modifier = Modifier
                .clickable(interactionSource = interactionSource, indication = null, onClick =  onClickCallback)
                .pointerHoverIcon(pointerIcon)
                .onPointerEvent(PointerEventType.Enter, onEvent = onEnter)
                .onPointerEvent(PointerEventType.Exit, onEvent = onExit),
            shape = shape,
            color = bgColor,
            contentColor = bgColor,
            border = border,
        ) {
            // The content row has a fixed 30dp height, and images use FillHeight, so an image
            // scales to fit that height.
            Row(
                modifier = Modifier
                    .height(30.dp)
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In this mode the image and the text are both drawn, with a 2dp gap, whatever the
                // image value is.
                if (showImageAndText) {
                    Image(
                        svgResource(image),
                        contentDescription = "chip image",
                        contentScale = ContentScale.FillHeight
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = text,
                        color = txtColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto.light,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    // Otherwise a non-empty image wins over the text: with image "a.svg" and text
                    // "Tag", only the image appears.
                    if (image.isNotEmpty()) {
                        Image(
                            svgResource(image),
                            contentDescription = "chip image",
                            contentScale = ContentScale.FillHeight
                        )
                    } else {
                        Text(
                            text = text,
                            color = txtColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto.light,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows at most two chips in a row, followed by a dropdown; items keeps the caller's order, and
 * index 0 is the chip that is always visible.
 */
@Composable
fun ChipListComposable(items: List<String>, emptyText: String) {
    // Drives the dropdown's visibility; only the "+N" click can set it to true.
    val expanded = remember { mutableStateOf(false) }
    // Set by the dropdown's dismiss callback and cleared by the next "+N" click.
    val dropDownDismissed = remember { mutableStateOf(false) }
    // Remembered without keys; it reads the remembered state objects, so the first lambda stays
    // valid across recompositions. Closed menu: dismissed is false, so expanded becomes true. If a
    // dismissal ran just before this click, dismissed is true, so the menu stays closed and the
    // flag is cleared, and the following click opens it again.
    val onClick = remember { {
        if (dropDownDismissed.value) {
            expanded.value = false
            dropDownDismissed.value = false
        } else {
            expanded.value = true
            dropDownDismissed.value = false
        }
    } }

    Row(
        verticalAlignment = Alignment.Top
    ) {
        // An empty list shows emptyText in greys; no onClick is passed, so this chip has no hover
        // change or hand cursor.
        if (items.isEmpty()) {
            // No items to show
            ChipComposable(emptyText, Color(0xFF969696), Color(0xFF969696), Color(0xFFF6F6F6),
                Color(0xFFF6F6F6), Color(0xFFF6F6F6), Color(0xFFF6F6F6))
        } else {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                // show the first index value from the list
                if (items.isNotEmpty()) {
                    // The first item's chip gets no onClick, so it is not interactive.
                    ChipComposable(
                        items[0],
                    )
                }
            }
            Column(
                modifier = Modifier.padding(start = 5.dp)
            ) {
                // Show the remianing list size as text
                if (items.isNotEmpty() && items.size - 1 > 0) {
                    // Appears only when there are at least two items and counts every item but the
                    // first; four items give "+3".
                    ChipComposable(
                        text = "+${items.size - 1}",
                        onClick = onClick,
                    )
                }
            }
        }
    }

    // Dropdown listing all chips
    DropdownMenuUI(
        expanded = expanded.value,
        onDismissRequest = remember { {
            // Closes the menu and records the dismissal, so the onClick above can tell a closing
            // click apart from an opening one.
            expanded.value = false
            dropDownDismissed.value = true
        } },
        modifier = Modifier.background(Color.White)) {
        // The list is at least 150dp wide, so short items still give the menu a usable width.
        Column(
            modifier = Modifier
                .defaultMinSize(minWidth = 150.dp)
                .padding(start = 10.dp, end = 10.dp)
        ) {
            // Lists every item, including the first one already shown as a chip. Each row is a
            // static pill in the default chip colours, with no click or hover.
            items.forEach {
                Row(
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Surface(
                        shape = RoundedCornerShape(100.dp),
                        color = Color(0xFFEFF0FB),
                        contentColor = Color(0xFFEFF0FB),
                    ) {
                        Row(
                            modifier = Modifier.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column {
                                Text(
                                    text = it,
                                    color = Color(0xFF818CF7),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto.light,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
