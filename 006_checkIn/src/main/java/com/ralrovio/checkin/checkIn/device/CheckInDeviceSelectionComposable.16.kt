package com.ralrovio.checkin.checkIn.device

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import com.ralrovio.checkin.base.compose.imageResource
import com.ralrovio.checkin.base.compose.onPointerEvent

// Shows the hover image while the pointer is over the option, the plain image otherwise.
@Composable
private fun deviceOptionContent(width: Dp, height: Dp, focused: MutableState<Boolean>, alpha: Boolean?, hoverImage: String, image: String) {
    // Enter and Exit write into state owned by the caller, so the hover flag stays visible to the
    // caller and outlives this call's recompositions.
    Row(modifier = Modifier
        .width(width)
        .height(height).pointerHoverIcon(PointerIcon.Hand)
        .onPointerEvent(PointerEventType.Enter) { focused.value = true }
        .onPointerEvent(PointerEventType.Exit) { focused.value = false }) {
        // Reading the state here recomposes the row whenever the pointer enters or leaves.
        if (focused.value) {
            // Only true takes the AlphaFeature path; null and false both draw the image directly.
            if (alpha == true) {
                AlphaFeature(hoverImage, true)
            } else {
                // FillWidth scales the image to the row width and keeps its aspect ratio.
                Image(
                    imageResource(hoverImage),
                    "",
                    modifier = Modifier.width(width),
                    contentScale = ContentScale.FillWidth
                )
            }
        } else {
            if (alpha == true) {
                AlphaFeature(image, false)
            } else {
                Image(
                    imageResource(image),
                    "",
                    modifier = Modifier.width(width),
                    contentScale = ContentScale.FillWidth
                )
            }
        }
    }

}
