/*
 * Links a store id, filter type and app feature to one filter response, serialized together.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.features.AppFeature
import kotlinx.serialization.Serializable

@Serializable
data class TableFilter(
    val storeId: Int,
    val type: FilterType,
    val feature: AppFeature,
    val filter: TableFilterResponse
)
