/*
 * Wraps the updated Store in a serializable response object.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class UpdateStoreResponse(
    val store: Store
)
