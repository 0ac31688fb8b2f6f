/*
 * Sends a batch-creation request through the diagnostic API client and wraps the reply in
 * DeviceBatchResult, so callers branch on Success or Error rather than catching exceptions.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.createBatchResult(batch: BatchCreateRequest) : DeviceBatchResult =
    try {
        DeviceBatchResult.Success(apiClient.diagnostic.createBatch(batch))
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message"}
        // Only the status code reaches the caller, with generic localized text; the exception's
        // own detail survives only in the warning logged above.
        DeviceBatchResult.Error(ResponseErrorData(
            code = exception.exceptionStatusCode(),
            message = MR.strings.notifications_unexpected_error_occurred.localized()))
    }
