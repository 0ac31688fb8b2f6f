/*
 * Two small display helpers: a solid circle for status marks, and a popup tooltip whose width is
 * fixed by the caller, placed below the anchor's top-start corner.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

/**
 * A filled dot, used as a status mark.
 */
@Composable
fun CircleComposable(size: Dp, color: Color) {
    // Size comes before background, so the circle is exactly size by size; the CircleShape in
    // background rounds the fill without a separate clip.
    Box(modifier = Modifier.size(size).background(color, CircleShape))
}

/**
 * Hover tooltip: a dark box of the given width shown just below its anchor, the text cut after
 * maxLines lines. elevated adds a shadow.
 */
@Composable
fun TooltipComposable(text: String, width: Dp, maxLines: Int, textAlign: TextAlign, elevated: Boolean) {
    // IntOffset is in pixels, not dp, so the popup sits 24 px below the anchor's top edge whatever
    // the screen density.
    Popup(alignment = Alignment.TopStart, offset = IntOffset(0, 24)) {
        Surface(
            modifier = Modifier.width(width),
            shape = RoundedCornerShape(4.dp),
            color = Color(0xFF303030),
            elevation = if (elevated) 4.dp else 0.dp
        ) {
            // The 8dp padding is inside the fixed Surface width, so the text gets the width minus
            // 16dp: for example, 200dp leaves 184dp before wrapping and ellipsis.
            Text(
                text = text,
                modifier = Modifier.padding(8.dp),
                color = Color.White,
                fontSize = 12.sp,
                textAlign = textAlign,
                maxLines = maxLines,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
