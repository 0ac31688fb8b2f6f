/*
 * Sends a new status for one batch to the server and wraps the returned batch in
 * DeviceBatchResult.Success, or produces DeviceBatchResult.Error when the client raises
 * ServiceException.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchNewStatusRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun DiagnosticRepository.updateBatchSetNewStatusResult(batch: UpdateBatchNewStatusRequest): DeviceBatchResult =
    try {
        DeviceBatchResult.Success(apiClient.diagnostic.updateBatchSetNewStatus(batch))
    } catch (exception: ServiceException) {
        // After the exception goes to logger.w, the Error pairs the exception's status code with
        // the generic localized unexpected-error text, as the other diagnostic repository calls
        // here do.
        DiagnosticRepository.logger.w("Unexpected error message", exception)
        DeviceBatchResult.Error(ResponseErrorData(
            exception.exceptionStatusCode(),
            MR.strings.notifications_unexpected_error_occurred.localized()
        )
        )
    }
