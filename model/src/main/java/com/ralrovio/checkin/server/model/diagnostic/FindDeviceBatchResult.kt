/*
 * Sealed outcome type: a when over it covers Success, whose batch may be null, and Error.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class FindDeviceBatchResult {
    data class Success(val deviceBatch: DeviceBatch?) : FindDeviceBatchResult()
    /**
     * Error() with no argument carries null data.
     */
    data class Error(val data: ResponseErrorData? = null) : FindDeviceBatchResult()
}
