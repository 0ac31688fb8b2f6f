/*
 * Pairs a list of words with one colour, which has a default.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.ui.graphics.Color

data class PersonalizedText(
    val words: List<String>,
    val color: Color = Color(0xFF626FF5)
)
