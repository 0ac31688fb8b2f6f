package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent

// Clickable credit card: hover-driven focus state, pointer handlers,
// colours that depend on the credit count, and the card's content.
@Composable
fun diagnosticCreditComposable(
    onlyRead: Boolean = false,
    currentCredits: Int,
    cardHeight: Dp = 56.dp,
    cardWidth: Dp = 120.dp,
    onCLick: () -> Unit,
) {

    // Remembered so hover focus survives recomposition; creditsFocused is only passed down to the
    // content, never set here.
    val isFocused = remember { mutableStateOf(false) }
    val creditsFocused = remember { mutableStateOf(false) }

    // Define the colours, icons, and texts based on the focused state
    val borderColor = if (currentCredits > 0) Color(0xFF626FF5) else  Color(0xFFFF6655)
    val creditsTextColor = if (isFocused.value && !onlyRead) Color.White else Color(0xFF626FF5)
    val zeroCreditsTextColor = if (isFocused.value && !onlyRead) Color.White else Color(0xFFFF6655)

    // Focus colours apply only when not read-only, so a read-only card stays white even if
    // isFocused becomes true.
    val backgroundColor = if (isFocused.value && !onlyRead) Color(0xFF626FF5) else Color.White
    val zeroBackgroundColor = if (isFocused.value && !onlyRead) Color(0xFFFF6655) else Color.White
    // A negative count also gets the red icon.
    val icon = if (currentCredits > 0) "icons/adcoin-purple.svg" else "icons/adcoin-red.svg"
    // With indication = null there is no press ripple; remember keeps this source across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val creditsText = currentCredits.toString()



    // Counts of zero or below take the red palette, so a hovered card with 0 credits fills with
    // 0xFFFF6655 and white text, while 5 credits fills with 0xFF626FF5.
    val backgroundColourAvailRemaining =  if (currentCredits > 0) backgroundColor else zeroBackgroundColor

    Card(
        modifier = Modifier
            .height(cardHeight)
            .width(cardWidth)
            .pointerHoverIcon(if (onlyRead) PointerIcon.Default else PointerIcon.Hand)
            .onPointerEvent(PointerEventType.Enter) {
                diagnosticCreditEnterHandler(onlyRead, isFocused)
            }
            .onPointerEvent(PointerEventType.Exit) {
                diagnosticCreditExitHandler(onlyRead, isFocused)
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !onlyRead,
            ) {
                if (!onlyRead) onCLick.invoke()
            },
        shape = RoundedCornerShape(25.dp),
        backgroundColor = backgroundColourAvailRemaining,
        // Use the computed borderColor
        border = BorderStroke(1.5.dp, borderColor),
        elevation = 8.dp
    ) {
       diagnosticCreditContent(
            isFocused,
            onlyRead,
            creditsFocused,
            currentCredits,
            creditsTextColor,
            zeroCreditsTextColor,
            creditsText,
            icon
        )
    }
}
