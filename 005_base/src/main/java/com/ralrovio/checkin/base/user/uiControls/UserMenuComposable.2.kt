package com.ralrovio.checkin.base.user.uiControls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Clickable "LOG OUT" label that calls onLogOut and shows a hand cursor on pointer hover.
 */
@Composable
fun LogOutComposable(
    onLogOut: () -> Unit
) {

    val isFocused = remember { mutableStateOf(false) }
    // Text and background colors both follow isFocused: white on the accent color when true, dark
    // gray on light gray otherwise.
    val textColor = if (isFocused.value) Color.White else Color(0xFF434343)
    val focusManager = LocalFocusManager.current
    // Remembered so the same source survives recomposition. Paired with indication = null below, a
    // click shows no ripple or press highlight.
    val interactionSource = remember { MutableInteractionSource() }
    val backgroundColor = if (isFocused.value) Color(0xFF626FF5) else Color(0xFFF6F6F6)

    Surface(
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onLogOut() }
            ),
        color = backgroundColor,
        elevation = 0.dp
    ) {
        Text(
            modifier = Modifier.padding(16.dp, 8.dp),
            text = "LOG OUT",
            fontSize = 28.sp,
            color = textColor
        )
    }
}
