package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.compose.DropdownMenu
import com.ralrovio.checkin.base.compose.onPointerEvent
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.marqueeText
import com.ralrovio.checkin.base.util.Roboto

import dev.icerock.moko.resources.compose.stringResource

// Content of the credit cell: the balance label, the credit value that turns into a
// marquee while hovered, the icon, and the dropdown whose dismissal clears the focus state.
@Composable
private fun diagnosticCreditComposableContent(
    focused: MutableState<Boolean>,
    onlyRead: Boolean,
    creditsFocused: MutableState<Boolean>,
    currentCredits: Int,
    creditsTextColor: Color,
    zeroCreditsTextColor: Color,
    creditsText: String,
    icon: String
) {
    // Zero and negative balances both take the zero color.
    val textColor = if (currentCredits > 0) creditsTextColor else zeroCreditsTextColor

    Row(verticalAlignment = Alignment.CenterVertically) {
        // The balance label appears only in read-only mode.
        if (onlyRead) {
            Column(modifier = Modifier.padding(start = 10.dp)) {
                Text(
                    text = stringResource(MR.strings.diagnostic_credit_balance) + ":",
                    color = Color(0xFF434343),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(Modifier.width(2.dp))
        }
        // The 20dp start inset applies only when the balance label is absent; in read-only mode
        // the label column carries its own 10dp inset.
        Column(
            modifier = Modifier.padding(start = if (onlyRead) 0.dp else 20.dp)
                .width(60.dp)
                .onPointerEvent(PointerEventType.Enter) { creditsFocused.value = true }
                .onPointerEvent(PointerEventType.Exit) { creditsFocused.value = false }
        ) {
            // Only the hover state picks the marquee, so the full value scrolls only while the
            // pointer is over the 60dp column and is truncated otherwise.
            if (creditsFocused.value) {
                marqueeText(
                    text = creditsText,
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis
                )
            } else {
                // A single line in a fixed 60dp width, so long credit values end in an ellipsis
                // until hovered.
                Text(
                    text = creditsText,
                    modifier = Modifier.fillMaxWidth(),
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = Roboto.regular,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        Spacer(Modifier.width(2.dp))
        Column(modifier = Modifier.width(40.dp)) {
            Image(
                painter = svgResource(icon),
                contentDescription = "trust",
                contentScale = ContentScale.Fit
            )
        }
    }

    // The menu content is empty and it opens only from the caller's focused state, which is
    // separate from creditsFocused; dismissing it must reset focused, or the menu stays expanded.
    DropdownMenu(
        expanded = focused.value,
        onDismissRequest = { focused.value = false },
        false,
        modifier = Modifier.background(Color(0xFFE6E6E6))
    ) { }
}
