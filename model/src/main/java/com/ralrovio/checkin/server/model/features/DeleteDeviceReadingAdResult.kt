/*
 * Result type for a delete: either Success wrapping a Boolean, or Error.
 */
package com.ralrovio.checkin.server.model.features

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeleteDeviceReadingAdResult {

    data class Success(val result: Boolean) : DeleteDeviceReadingAdResult()

    /**
     * data defaults to null, so callers must handle an Error without details.
     */
    data class Error(val data: ResponseErrorData? = null) : DeleteDeviceReadingAdResult()
}
