package com.ralrovio.checkin.device

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

// Loads a font bundled under the "fonts/" resources folder
fun Font(name: String, res : String, weight : FontWeight, style : FontStyle): Font =
    Font("fonts/$res", weight, style)
