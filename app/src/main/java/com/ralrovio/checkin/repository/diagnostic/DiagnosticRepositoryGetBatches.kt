/*
 * Queries one page of device batches for a store, filtered by text, date and status set. It
 * returns the total row count together with that page as DeviceBatchesResult, or an Error value
 * when the client throws ServiceException.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchesResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun DiagnosticRepository.getBatchesResult(
    query: String,
    date: DateFilter,
    statuses: Set<String>,
    storeId: Int,
    limit: Int,
    offset: Int,
): DeviceBatchesResult = try {
    // The total row count travels next to the page's list, so a caller can see how many rows exist
    // beyond this limit and offset window.
    apiClient.diagnostic.findBatchesForStore(query, date, statuses, storeId, limit, offset).let {
        DeviceBatchesResult.Success(it.totalRows, it.deviceBatches)
    }
} catch (exception: ServiceException) {
    DiagnosticRepository.logger.w("Unexpected error message", exception)
    DeviceBatchesResult.Error(ResponseErrorData(
        exception.exceptionStatusCode(),
        MR.strings.notifications_unexpected_error_occurred.localized()
    )
    )
}
