package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

// Builds the text field form layout: a row with a label column and a surface column
// that wraps the input content.
@Composable
fun textFieldFormComposable(
    text: String,
    value: String,
    placeholderText: String,
    enabled: Boolean = true,
    setFocus: Boolean = false,
    maxLength: Int = 0,
    onValueChange: (String) -> Unit
) {
    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The label column has no fixed width, so the field's start position moves with the
        // label's length.
        Column(modifier = Modifier.padding(end = 68.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = text, color = Color(0xFF434343), fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = Roboto.regular, lineHeight = 18.sp, overflow = TextOverflow.Ellipsis)
        }
        // Padding is applied after width, so the column stays 242dp wide overall and the surface
        // gets 242 - 44 = 198dp, leaving a fixed 44dp gap at the end.
        Column(modifier = Modifier.width(242.dp).padding(end = 44.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // contentColor matches the background, so any child text using the default content
            // color would be invisible; the inner field has to set its own colors.
            Surface(shape = RoundedCornerShape(12.dp), color = Color(0xFFF4F5F6), contentColor = Color(0xFFF4F5F6)) {
                // Input field content
                textFieldFormComposableLambda0(enabled, value, placeholderText, setFocus, maxLength, onValueChange)
            }
        }
    }
}
