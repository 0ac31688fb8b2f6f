/*
 * Carries one store's id and its list of StoreHour entries, serializable with
 * kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class CreateStoreHoursRequest(
    val storeId: Int,
    val hours: List<StoreHour>,
)
