/*
 * Sealed outcome of fetching app features: Success carries the feature list, Error carries
 * optional error details.
 */
package com.ralrovio.checkin.server.model.user

import com.ralrovio.checkin.server.model.features.AppFeature
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetFeaturesResult {
    data class Success(val features : List<AppFeature>) : GetFeaturesResult()
    /**
     * With no data given, data is null, so callers must handle null.
     */
    data class Error(val data : ResponseErrorData? = null) : GetFeaturesResult()
}
