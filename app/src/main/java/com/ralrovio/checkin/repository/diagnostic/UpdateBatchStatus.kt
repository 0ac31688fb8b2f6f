/*
 * Sends a batch status update through the diagnostic API client and wraps the reply in
 * BatchStatusResult.Success, or a ServiceException in BatchStatusResult.Error.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchStatusRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.updateBatchStatusResult(status: UpdateBatchStatusRequest): BatchStatusResult {
    return try {
        BatchStatusResult.Success(apiClient.diagnostic.updateBatchStatus(status))
    } catch (e: ServiceException) {
        DiagnosticRepository.logger.w(e) { "Unexpected error message" }
        // The message is always the same localized text; only the code comes from the exception,
        // and exceptions other than ServiceException are not caught.
        BatchStatusResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
