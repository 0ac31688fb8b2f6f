/*
 * Serializable record tying a user ID to an organization and, optionally, one store.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class StorePermission(
    val userId: String,
    val organizationId: Int,
    val storeId: Int? = null
)
