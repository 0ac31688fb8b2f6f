/*
 * Draws a fixed-size outlined button with a rounded blue border, either white with blue text or
 * blue-filled with white text, where each nullable parameter, when set, takes precedence over its
 * plain counterpart.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto

/** Small button of tables and dialogs; [fill] draws it blue with white text. */
@Composable
fun TableButton(
    text: String = "",
    onClick: () -> Unit = {},
    width: Dp = 120.dp,
    height: Dp = 44.dp,
    fill: Boolean = false,
    enabled: Boolean = true,
    padding: PaddingValues = ButtonDefaults.ContentPadding,
    textStyle: TextStyle? = null,
    modifier: Modifier = Modifier,
    title: String? = null,
    shouldEnable: Boolean? = null,
    withBackGround: Boolean? = null,
    onPress: (() -> Unit)? = null,
) {
    // A non-null withBackGround overrides fill, so withBackGround = false gives a white button
    // even when fill is true.
    val filled = withBackGround ?: fill
    // One colour serves the border, the fill and the default text, so changing it changes all
    // three.
    val blue = Color(0xFF626FF5)
    // Non-null onPress replaces onClick and non-null shouldEnable replaces enabled.
    OutlinedButton(
        onClick = onPress ?: onClick,
        modifier = modifier.width(width).height(height),
        enabled = shouldEnable ?: enabled,
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, blue),
        contentPadding = padding,
        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = if (filled) blue else Color.White)
    ) {
        // title wins over text, and a supplied textStyle replaces the whole default style, so its
        // colour no longer follows filled.
        Text(
            title ?: text,
            style = textStyle ?: TextStyle(color = if (filled) Color.White else blue, fontSize = 15.sp, fontFamily = Roboto.regular)
        )
    }
}
