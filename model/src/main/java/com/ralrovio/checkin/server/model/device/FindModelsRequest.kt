/*
 * Serializable paged search for device models, filtered by query text, device types, brands and
 * store.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class FindModelsRequest(
    val offset: Int = 0,
    val limit: Int = 100,
    val query: String = "",
    val deviceType: List<DeviceTypes>?,
    val brands: List<String>?,
    val storeId: Int = 0
) {
    companion object {
        /**
         * Equals the default limit.
         */
        const val MAX_LIMIT = 100
    }
}
