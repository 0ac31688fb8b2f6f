/*
 * Wraps a lookup of many batch statuses as Success with the list, or Error with nullable details.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class BatchStatusesResult {
    data class Success(val batchStatuses: List<BatchStatus>) : BatchStatusesResult()
    data class Error(val data: ResponseErrorData? = null) : BatchStatusesResult()
}
