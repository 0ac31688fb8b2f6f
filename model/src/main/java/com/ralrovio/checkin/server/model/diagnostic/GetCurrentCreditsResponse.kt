/*
 * Serializable payload with one integer credit total, read and written under the property name
 * totalCredits.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class GetCurrentCreditsResponse(
    val totalCredits: Int
)
