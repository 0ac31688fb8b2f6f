package com.ralrovio.checkin.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp

// Raw key code value of the numeric keypad Enter key
val NumericKeyCodeEnter = 0x0A80000000

val requiredWidth = 1810.dp
/**
 * Compose state, so readers recompose on change; height starts 1.dp, scale zero.
 */
val requiredHeight = mutableStateOf(1.dp)
val scale = mutableStateOf(0f)
