/*
 * Kotlinx-serializable request holding a list of integer store ids.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class AllStoreHoursRequest(
	val storeIds: List<Int>
)
