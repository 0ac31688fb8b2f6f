package com.ralrovio.checkin.diagnostic.table

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A batch status: a dot in its color (an ARGB Int) followed by its name. */
@Composable
internal fun StatusItem(color: Int, name: String, dotSize: Dp = 12.dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Spacer(Modifier.size(dotSize).background(Color(color), CircleShape))
        Spacer(Modifier.width(8.dp))
        Text(name, color = Color(0xFF434343), fontSize = 15.sp, maxLines = 1)
    }
}

/** The clickable face of a status picker; a static button (menu closed) opens it through toggle. */
@Composable
internal fun StatusButton(
    isStatic: Boolean = true,
    toggle: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        Modifier.clickable { (toggle ?: onClick)?.invoke() },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
        Text(if (isStatic) "▾" else "▴", color = Color(0xFF777777))
    }
}
