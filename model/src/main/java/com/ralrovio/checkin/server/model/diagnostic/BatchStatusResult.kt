/*
 * Wraps one batch status lookup as Success with its status, or Error with optional details.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class BatchStatusResult {
    data class Success(val batchStatus: BatchStatus) : BatchStatusResult()
    data class Error(val data: ResponseErrorData? = null) : BatchStatusResult()
}
