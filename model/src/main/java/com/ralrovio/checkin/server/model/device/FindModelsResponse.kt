/*
 * Serializable result holding device models and a total row count.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindModelsResponse(
    val totalRows: Int,
    val models: List<DeviceModel>
)
