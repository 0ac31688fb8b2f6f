/*
 * Serializable pair of a store id and an app feature, carried together as one filter.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.features.AppFeature
import kotlinx.serialization.Serializable

@Serializable
data class FindTableFilters(
    val storeId: Int,
    val feature: AppFeature,
)
