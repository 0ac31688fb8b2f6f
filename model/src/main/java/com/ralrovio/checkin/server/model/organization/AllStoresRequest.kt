/*
 * Kotlinx-serializable request with two required integers, limit and offset, neither defaulted.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class AllStoresRequest(
	val limit: Int,
	val offset: Int
)
