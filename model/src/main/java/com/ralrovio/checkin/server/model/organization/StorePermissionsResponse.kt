/*
 * Serializable wrapper that carries a list of store permissions as a single payload.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class StorePermissionsResponse(
    val permissions: List<StorePermission>
)
