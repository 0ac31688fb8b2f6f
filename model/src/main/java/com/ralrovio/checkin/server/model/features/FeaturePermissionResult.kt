/*
 * Models a feature permission lookup: success lists the app features, error carries optional,
 * default-null data.
 */
package com.ralrovio.checkin.server.model.features

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FeaturePermissionResult {
    data class Success(val featuresPermission: List<AppFeature>) : FeaturePermissionResult()
    data class Error(val data: ResponseErrorData? = null) : FeaturePermissionResult()
}
