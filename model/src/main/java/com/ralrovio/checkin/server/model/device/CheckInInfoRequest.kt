/*
 * Serializable request that pairs one check-in id with a list of customer phone numbers.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInInfoRequest(
	val customerPhoneList: List<String>,
	val checkInId: String
)
