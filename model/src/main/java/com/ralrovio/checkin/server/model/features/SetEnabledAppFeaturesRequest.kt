/*
 * Request body pairing a store id with its enabled app features, serialized with the feature list
 * under the key EnabledFeatures.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetEnabledAppFeaturesRequest(
    val storeId: Int,
    @SerialName("EnabledFeatures")
    val enabledFeatures: List<AppFeature>,
)
