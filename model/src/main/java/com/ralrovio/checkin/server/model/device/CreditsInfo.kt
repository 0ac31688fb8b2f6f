/*
 * Serializable pair of a resource id and its remaining monthly credits.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreditsInfo(
    val resourceId: Int,
    val monthlyCreditsLeft: Int
)
