/*
 * Draws small secondary text at 14 sp with a 20 sp line height in regular Roboto, dark grey unless
 * the caller passes another colour.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

/** Small label text (14 sp, regular) in [color]. */
@Composable
fun BasicSmallText(text: String, color: Color = Color(0xFF434343)) {
    Text(text = text, color = color, fontSize = 14.sp, fontFamily = Roboto.regular, lineHeight = 20.sp)
}
