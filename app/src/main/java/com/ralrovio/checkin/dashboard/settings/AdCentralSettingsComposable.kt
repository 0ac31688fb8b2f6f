/*
 * Renders a clickable rounded tile with an asynchronously loaded image, a title and a subtitle.
 * Three remembered colours (background, text, border) switch between a highlighted set and a plain
 * set on pointer enter, pointer exit and focus change. The Surface reads the background and border
 * colours, and the text colour is passed down to the private content composable. Because exit
 * restores the plain set only when the tile is not focused, a focused tile keeps its highlight
 * after the pointer leaves.
 */
package com.ralrovio.checkin.dashboard.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource

// Settings tile that highlights its background, text and border on hover and focus.
@Composable
fun SettingsButtonComposable(
    image: String,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {

    val interactionSource = remember { MutableInteractionSource() }
    val destinationFocusRequester = remember { FocusRequester() }
    var colorState by remember { mutableStateOf(Color.White) }
    var colorStateStroke by remember { mutableStateOf(Color.Transparent) }
    var colorStateText by remember { mutableStateOf(Color(0xFF434343)) }
    // Holds the latest focus state for the Exit handler, which reads it inside the event callback
    // rather than during composition.
    var isFocused = remember { mutableStateOf(false) }

    Surface(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .focusRequester(destinationFocusRequester)
            .onPointerEvent(PointerEventType.Enter) {
                // Enter always applies the highlighted set, whether or not the tile has focus.
                colorState = Color(0xFFF9F9FF)
                colorStateText = Color(0xFF626FF5)
                colorStateStroke = Color(0xFF626FF5)
            }
            .onPointerEvent(PointerEventType.Exit) {
                // For example, if the tile gains focus, the pointer then enters and leaves, this
                // branch keeps the highlighted colours instead of dropping to the plain set.
                if (isFocused.value) {
                    colorStateStroke = Color(0xFF626FF5)
                    colorStateText = Color(0xFF626FF5)
                    colorState = Color(0xFFF9F9FF)
                } else {
                    colorState = Color(0xFFFFFFFF)
                    colorStateText = Color(0xFF434343)
                    colorStateStroke = Color.Transparent

                }
            }
            .onFocusChanged {
                // Recorded before the colours are set so that later Exit events see the current
                // focus.
                isFocused.value =
                    it.isFocused
                // Background, text and border colours all follow focus here.
                colorState = if (it.isFocused) Color(0xFFF9F9FF) else Color(
                    0xFFFFFFFF
                )
                colorStateText = if (it.isFocused) Color(0xFF626FF5) else Color(0xFF434343)
                colorStateStroke = if (it.isFocused) Color(0xFF626FF5) else Color.Transparent
            }
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        shape = RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp, bottomEnd = 26.dp, bottomStart = 26.dp),
        color = colorState,
        contentColor = colorState,
        border = BorderStroke(1.5.dp, colorStateStroke),
        elevation = 8.dp
    ) {
        // Only the title follows the text colour state. The subtitle colour is fixed inside the
        // content.
        SettingsButtonContent(image, title, colorText = colorStateText, subtitle = subtitle)
    }
}


@Composable
private fun SettingsButtonContent(
    image: String,
    title: String,
    colorText: Color,
    subtitle: String
) {
    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image string is handed to Kamel's asyncPainterResource, so it loads asynchronously,
        // and the title doubles as its content description.
        KamelImage(
            resource = asyncPainterResource(image),
            contentDescription = title,
            modifier = Modifier.size(60.dp)
        )

        Text(
            text = title,
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.subtitle1.copy(colorText)
        )

        // The subtitle keeps this fixed colour, which hover and focus do not change.
        Text(
            text = subtitle,
            modifier = Modifier.padding(4.dp),
            style = MaterialTheme.typography.body1.copy(Color(0xFFFFB831))
        )
    }
}
