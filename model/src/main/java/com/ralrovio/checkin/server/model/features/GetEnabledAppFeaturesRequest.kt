/*
 * Serializable payload pairing an integer store id with a list of AppFeature values.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

@Serializable
data class GetEnabledAppFeaturesRequest(
    val storeId: Int,
    val enabledFeatures: List<AppFeature>
)
