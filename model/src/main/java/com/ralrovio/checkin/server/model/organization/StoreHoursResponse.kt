/*
 * Serializable container holding a list of StoreHour entries for kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

@Serializable
data class StoreHoursResponse (
    val hours: List<StoreHour>
)
