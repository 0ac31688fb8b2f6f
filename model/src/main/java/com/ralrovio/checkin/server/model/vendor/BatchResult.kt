/*
 * Sealed result type: a value is either Success with a device batch or Error with optional error
 * data.
 */
package com.ralrovio.checkin.server.model.vendor

import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class BatchResult {
    data class Success(
        val deviceBatch: DeviceBatch
    ) : BatchResult()

    /**
     * Error data defaults to null, so an Error may carry no details.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : BatchResult()
}
