/*
 * Wraps a Material Text in a SelectionContainer so the user can select and copy it. The caller's
 * modifier goes to the container, and every other parameter passes straight through to the Text.
 */
package com.ralrovio.checkin.base.util

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/** Text the user can select and copy. */
@Composable
fun SelectableText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    textColor: Color? = null,
    textSize: TextUnit? = null,
) {
    SelectionContainer(modifier = modifier) {
        // Color and size each take two parameters. color wins over textColor, falling back to
        // Color.Unspecified. textSize wins over fontSize, so textSize = 14.sp with fontSize =
        // 20.sp gives 14.sp.
        Text(
            text, color = color ?: textColor ?: Color.Unspecified, fontSize = textSize ?: fontSize,
            fontWeight = fontWeight, fontFamily = fontFamily, lineHeight = lineHeight,
            letterSpacing = letterSpacing, overflow = overflow, maxLines = maxLines
        )
    }
}
