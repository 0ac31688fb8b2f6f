/*
 * Pairs an image path string with a height in density-independent pixels.
 */
package com.ralrovio.checkin.base.uiControls

import androidx.compose.ui.unit.Dp

data class ImageProps(
    val path: String,
    val height: Dp
)
