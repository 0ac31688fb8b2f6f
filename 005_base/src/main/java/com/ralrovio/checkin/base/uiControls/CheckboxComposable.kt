package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private const val VIEW_ALL = "View all"


// ---- Checkbox composable ----

@Composable
fun CheckboxUI(
    enabled: Boolean = true,
    checked: Boolean,
    size: Dp = 40.dp,
    nextFocusRequester: FocusRequester? = null,
    onCheckedChange: ((Boolean) -> Unit)? = null,
    backgroundColor: Color = Color(0xFFFFFFFF),
    backgroundHoverColor: Color = backgroundColor,
    isHovering: Boolean = false,
    hoverImage: String? = null,//Used to change image on hover
    colorFilter: ColorFilter? = null
) {
    // Tab moves focus to the next view
    val goToNextViewOnKeyEvent: (KeyEvent) -> Boolean = remember(nextFocusRequester) {
        { event ->
            if (event.key == Key.Tab && event.type == KeyEventType.KeyDown) {
                // With no next requester this safe call does nothing, but the Tab is still
                // consumed below.
                nextFocusRequester?.requestFocus()
                // Returning true consumes Tab, so default focus traversal never runs for it, even
                // when there is no next requester.
                true
            } else {
                // Key-up events and all other keys pass through unhandled.
                false
            }
        }
    }
    Row(
        modifier = Modifier.size(size).onKeyEvent(goToNextViewOnKeyEvent),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The hover image replaces the unchecked icon only, never the checked one. The icon is
        // 12.dp smaller than the box, e.g. 40.dp gives a 28.dp icon.
        IconButtonUI(
            onButtonClick = remember(onCheckedChange, checked) {
                {
                    // The callback receives the new value but the caller owns the state, so
                    // `checked` is a remember key to avoid stale toggles.
                    onCheckedChange?.invoke(!checked)
                }
            },
            icon = if (checked) "icons/cb-checked.svg" else if(isHovering && hoverImage != null) hoverImage else "icons/cb-unchecked.svg",
            disabledIcon = if (checked) "icons/cb-checked-disabled.svg" else "icons/cb-disabled.svg",
            hoverIcon = if (checked) "icons/cb-checked.svg" else if(isHovering && hoverImage != null) hoverImage else "icons/cb-unchecked.svg",
            enabled = enabled,
            iconSizeImages = size - 12.dp,
            boxSize = size,
            hoverBoxSize = size,
            backgroundColor = backgroundColor,
            backgroundHoverColor = backgroundHoverColor,
            isHovering = isHovering,
            colorFilter = colorFilter
        )
    }
}
