/*
 * Wraps the diagnostic client's lookup of a device batch by vendor PO number in a
 * FindDeviceBatchResult, so callers get either the response or an error value instead of a thrown
 * ServiceException.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.findBatchByVendorPoNumberResult(request: BatchByPoNumberRequest): FindDeviceBatchResult {
    return try {
        val response = apiClient.diagnostic.findBatchByPoNumber(request)
        FindDeviceBatchResult.Success(response)
    } catch (ex: ServiceException) {
        // Only ServiceException is caught here; any other exception still propagates to the
        // caller. The warning is logged before the error value is built.
        logger.w(ex, { "Unexpected error message" })
        FindDeviceBatchResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = ex.exceptionStatusCode()
            )
        )
    }
}
