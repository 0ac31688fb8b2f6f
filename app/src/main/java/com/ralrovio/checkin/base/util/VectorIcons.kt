package com.ralrovio.checkin.base.util

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Trailing icons of the form fields: none while a field is empty, a check once it holds a value. */
object VectorIcons {
    val EMPTY_ICON: (@Composable () -> Unit)? = null
    val CHECKED_ICON: @Composable () -> Unit = { Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color(0xFF3EAD45)) }
}
