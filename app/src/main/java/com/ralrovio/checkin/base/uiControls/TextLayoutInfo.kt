/*
 * File-private pair of integer widths: the text's and its container's.
 */
package com.ralrovio.checkin.base.uiControls

private data class TextLayoutInfo(
    val textWidth: Int,
    val containerWidth: Int,
)
