/*
 * Holds one numbered device lock step with an optional description and an integer value.
 */
package com.ralrovio.checkin.model.tradeins

data class DeviceLockStep(
    val stepNumber: Int,
    val description: String = "",
    val value : Int
)
