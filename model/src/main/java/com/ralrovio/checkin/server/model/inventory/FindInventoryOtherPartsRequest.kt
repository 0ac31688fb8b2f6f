package com.ralrovio.checkin.server.model.inventory

import kotlinx.serialization.Serializable

/**
 * Request for find inventory components for a store by part type
 */
@Serializable
data class FindInventoryOtherPartsRequest(
    val storeId: Int,
    val partType: String
)
