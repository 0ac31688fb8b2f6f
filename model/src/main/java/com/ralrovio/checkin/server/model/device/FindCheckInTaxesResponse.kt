/*
 * Wraps a check-in tax amount as a serializable response; the amount may be null.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindCheckInTaxesResponse(
    val taxes: Double?
)
