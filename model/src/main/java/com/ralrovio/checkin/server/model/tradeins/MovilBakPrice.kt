/*
 * Serializable holder of three prices, one per device condition.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class MovilBakPrice (
    val workingPrice: Double,
    val notWorkingPrice: Double,
    val crackedPrice: Double,
)
