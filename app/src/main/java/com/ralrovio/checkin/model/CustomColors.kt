/*
 * Bundles the text and background styling values for a composable. Every field has a default, so
 * callers override only what differs.
 */
package com.ralrovio.checkin.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * The hover and focus defaults copy an earlier parameter. For example, CustomColors(textColor =
 * Color.Red) gives red textColorHover and focusColor unless those are set separately.
 */
data class CustomColors(
    val fontFamily: FontFamily = FontFamily.Default,
    val background: Color = Color.Transparent,
    val backgroundHover: Color = background,
    val textColor: Color = Color.Black,
    val textColorHover: Color = textColor,
    val fontSize: TextUnit = TextUnit.Unspecified,
    val fontWeight: FontWeight? = null,
    val textOverflow: TextOverflow = TextOverflow.Clip,
    val lineHeight: TextUnit = TextUnit.Unspecified,
    val textDecoration: TextDecoration = TextDecoration.None,
    val letterSpacing: TextUnit = TextUnit.Unspecified,
    val focusColor: Color = textColor,
    val focusFontWeight: FontWeight? = null
)
