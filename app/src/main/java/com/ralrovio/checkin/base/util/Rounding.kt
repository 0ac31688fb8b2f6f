package com.ralrovio.checkin.base.util

import com.ralrovio.checkin.base.roundToDecimalPlaces

/** Money amounts rounded half-up to cents, e.g. 2.345 -> 2.35. */
fun roundTo2Decimals(value: Double): Double = value.roundToDecimalPlaces(2)

@JvmName("roundedTo2Decimals")
fun Double.roundTo2Decimals(): Double = roundToDecimalPlaces(2)
