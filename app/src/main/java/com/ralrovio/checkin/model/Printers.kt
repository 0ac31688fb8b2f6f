/*
 * Gives each voucher partner a PDF file name and converts inches to 1/72-inch units.
 */
package com.ralrovio.checkin.model

fun VoucherPartner.getFileName() = when (this) {
    VoucherPartner.CLEVER_MOBILE_RECYCLING -> "Trade-In-Voucher-Clever-Mobile-Recycling.pdf"
    VoucherPartner.SMARTPHONE_CASH -> "Trade-In-Voucher-Smartphone-Cash.pdf"
}

/**
 * Converts inches to 1/72-inch units, e.g. 8.5 becomes 612.0.
 */
fun Double.to1by72Inches() = this.times(72)

/**
 * Both functions compile to a static to1by72Inches(double), so JvmName avoids a JVM signature
 * clash.
 */
@JvmName("inchesTo1by72Inches")
fun to1by72Inches(inches: Double) = inches.to1by72Inches()
