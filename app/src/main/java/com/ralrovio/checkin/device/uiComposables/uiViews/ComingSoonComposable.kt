/*
 * Shows a fixed "Coming Soon" label with no parameters, inside a small rounded card with a thin
 * grey outline and the theme's caption typography.
 */
package com.ralrovio.checkin.device.uiComposables.uiViews

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun comingSoonBadge() {
    val shape = RoundedCornerShape(8.dp)

    // The card gets the 8dp rounded shape and a 0.2dp grey border, so the outline follows the
    // corners.
    Card(
        shape = shape,
        border = BorderStroke(
            width = 0.2.dp, color = Color(0xFF777777)
        )
    ) {
        // fontSize 10.sp overrides the caption style's size, and the padding is 6dp above and
        // below and 8dp at the sides.
        Text(
            modifier = Modifier.padding(
                top = 6.dp, bottom = 6.dp, start = 8.dp, end = 8.dp
            ), text = buildAnnotatedString {
                // The span colour forces black text, whatever content colour the card or theme
                // supplies.
                withStyle(style = SpanStyle(color = Color.Black)) {
                    append("Coming Soon")
                }
            }, style = MaterialTheme.typography.caption, fontSize = 10.sp
        )
    }
}
