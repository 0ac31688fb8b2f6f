/*
 * Serializable request value giving a taxes amount for one check-in, together with a store id.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCheckInTaxesRequest(
    val checkInId: String,
    val taxes: Double,
    val storeId: Int,
)
