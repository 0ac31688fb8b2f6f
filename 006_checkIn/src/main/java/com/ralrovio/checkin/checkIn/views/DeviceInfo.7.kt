package com.ralrovio.checkin.checkIn.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import java.util.Locale

// Value text of a VerticalKey; shown underlined and highlighted when it can be edited.
@Composable
private fun VerticalKeyValueText(value: String, onClick: ((String, String) -> Unit)?, isEditable: Boolean) {
    // Blue underlined styling needs both a non-null onClick and isEditable, otherwise the value
    // renders plain grey. Locale.ROOT keeps the uppercasing the same whatever the device locale
    // is.
    Text(
        text = value.uppercase(Locale.ROOT),
        color = if (onClick != null && isEditable) Color(0xFF2074F2) else Color(0xFF434343),
        fontSize = 12.sp,
        fontWeight = FontWeight.W500,
        fontFamily = Roboto.regular,
        letterSpacing = 2.sp,
        textDecoration = if (onClick != null && isEditable) TextDecoration.Underline else TextDecoration.None,
        lineHeight = 3.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
