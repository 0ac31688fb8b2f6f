/*
 * Kotlinx-serializable response wrapping a single integer id, which may be null.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class  AdCentralIdResponse(
	val id: Int?
)
