/*
 * Submits a device batch update via the diagnostic API client, returning BatchResult.Success with
 * the reply or BatchResult.Error when a ServiceException is thrown.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.checkin.server.model.vendor.BatchResult

internal suspend fun DiagnosticRepository.updateDeviceBatchResult(updateRequest: BatchUpdateRequest): BatchResult {
    return try {
        BatchResult.Success(apiClient.diagnostic.updateDeviceBatch(updateRequest))
    } catch (e: ServiceException) {
        // Logged as a warning before conversion, since the returned error keeps only a generic
        // message and the status code, not the exception itself.
        DiagnosticRepository.logger.w(e) { "Unexpected error message" }
        BatchResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
