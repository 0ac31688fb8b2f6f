/*
 * Serializable response payload that wraps only a list of AppFeature values.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

@Serializable
data class GetEnabledAppFeaturesResponse(val enabledFeatures: List<AppFeature>)
