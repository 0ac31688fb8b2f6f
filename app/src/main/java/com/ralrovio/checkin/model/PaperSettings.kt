/*
 * Holds paper and image-area dimensions, a scale type and size limits, all defaulting to 0.0 and
 * ScaleType.NONE.
 */
package com.ralrovio.checkin.model

data class PaperSettings(
    val width: Double = 0.0,
    val height: Double = 0.0,
    val widthImageArea: Double = 0.0,
    val heightImageArea: Double = 0.0,
    val scaleType: ScaleType = ScaleType.NONE,
    val widthMin: Double = 0.0,
    val widthMax: Double = 0.0,
    val heightMin: Double = 0.0,
    val heightMax: Double = 0.0
)
