/*
 * Holds repair money totals: amounts default to 0.0 and taxPercent to null.
 */
package com.ralrovio.checkin.model.checkIn

data class CheckInsRepairTotals(
    val subTotal: Double = 0.0,
    val taxPercent: Double? = null,
    val tax: Double = 0.0,
    val total: Double = 0.0
)
