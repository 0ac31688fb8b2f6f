/*
 * Bundles pricing options; PriceSettings() with no arguments gives a zero minimal price with both
 * flags enabled.
 */
package com.ralrovio.checkin.model.tradeins

data class PriceSettings(
    val minimalPrice: Float = 0F,
    val useGrading: Boolean = true,
    val useHardwarePartsDamaged: Boolean = true,
)
