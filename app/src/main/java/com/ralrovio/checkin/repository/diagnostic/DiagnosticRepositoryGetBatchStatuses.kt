/*
 * Fetches the batch statuses for one store and folds the outcome into BatchStatusesResult, turning
 * a ServiceException into an Error value instead of letting it escape.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusesResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun DiagnosticRepository.getBatchStatusesResult(storeId: Int): BatchStatusesResult = try {
    BatchStatusesResult.Success(apiClient.diagnostic.findBatchStatusesForStore(storeId))
} catch (exception: ServiceException) {
    DiagnosticRepository.logger.w("Unexpected error message", exception)
    // The Error keeps the status code taken from the exception, but its message is always the same
    // generic localized unexpected-error text.
    BatchStatusesResult.Error(ResponseErrorData(
        exception.exceptionStatusCode(),
        MR.strings.notifications_unexpected_error_occurred.localized()
    )
    )
}
