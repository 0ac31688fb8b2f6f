/*
 * Shows an editable multi-line text box whose text scrolls inside a fixed-height, rounded,
 * bordered frame. One remembered ScrollState drives both the field's vertical scroll and the
 * scrollbar, so dragging either one moves the same text.
 */
package com.ralrovio.checkin.base.compose

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A multi-line text field that scrolls its text, with a scrollbar at its right edge. It is
 * [minHeight] tall even when the caller's [modifier] fills its parent, so what follows it in a
 * column keeps its room.
 */
@Composable
fun TextAreaWithScrollbar(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = TextStyle.Default,
    placeholder: String = "",
    minHeight: Dp = 120.dp,
    backgroundColor: Color = Color.White,
    border: BorderStroke = BorderStroke(1.dp, Color(0xFFE0E0E0)),
) {
    val scroll = rememberScrollState()
    val shape = RoundedCornerShape(8.dp)
    // height comes before the caller's modifier, so the frame stays minHeight tall even if the
    // modifier sets its own height. The same shape is used for background and border, so both
    // follow the 8dp corners.
    Box(Modifier.height(minHeight).then(modifier).background(backgroundColor, shape).border(border, shape)) {
        // Padding comes before verticalScroll, so the text scrolls inside the 12dp inset. The gray
        // placeholder shows only while value is empty and is drawn before the inner field.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = textStyle,
            modifier = Modifier.fillMaxWidth().heightIn(min = minHeight).padding(12.dp).verticalScroll(scroll),
            decorationBox = { inner ->
                if (value.isEmpty()) Text(placeholder, style = textStyle.copy(color = Color(0xFF9E9E9E)))
                inner()
            }
        )
        // Drawn after the field, the bar lies over its right edge and spans the frame's height.
        VerticalScrollbar(rememberScrollbarAdapter(scroll), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}
