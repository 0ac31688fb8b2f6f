/*
 * Renders an info icon that can also open a hover tooltip. The icon is built once as a composable
 * lambda, so the bare path and the tooltip path draw the same icon.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * An "i" icon. When enabled and [text] is not blank, hovering it shows [text] in a tooltip;
 * disabled, it is only a grey mark. Nothing is drawn when [visible] is false.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun InformationButton(
    text: String = "",
    visible: Boolean = true,
    enabled: Boolean = true,
    textStyle: TextStyle = TextStyle(color = Color(0xFF434343)),
    iconSize: Dp = 15.dp,
) {
    // Returning before any composable call means a hidden button emits nothing and takes no layout
    // space.
    if (!visible) return
    // Kept as a lambda so both branches below draw an identical icon with the same tint and size.
    val icon = @Composable {
        // Blank text gives a null description, so the icon carries no description rather than an
        // empty one.
        Icon(
            Icons.Outlined.Info,
            contentDescription = text.ifBlank { null },
            tint = if (enabled) Color(0xFF5C6BC0) else Color(0xFF979797),
            modifier = Modifier.size(iconSize)
        )
    }
    // A disabled button, or one with blank text, is drawn without the tooltip wrapper, so hovering
    // it shows nothing.
    if (!enabled || text.isBlank()) return icon()
    TooltipArea(
        tooltip = {
            Surface(shape = RoundedCornerShape(4.dp), elevation = 4.dp, color = Color.White) {
                // The width is capped at 260 dp so long text wraps instead of stretching the
                // tooltip.
                Text(text, style = textStyle, modifier = Modifier.widthIn(max = 260.dp).padding(8.dp))
            }
        }
    ) { icon() }
}
