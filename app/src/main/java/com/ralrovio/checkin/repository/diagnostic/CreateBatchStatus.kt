/*
 * Posts a batch status through the diagnostic API client and returns BatchStatusResult, turning a
 * ServiceException into an Error value, in the same try-log-wrap shape as the batch and
 * device-grade calls.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResult
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

/**
 * Exceptions other than ServiceException are not caught here and propagate out of the suspend call
 * to its caller.
 */
internal suspend fun DiagnosticRepository.createBatchStatusResult(batchStatus: CreateBatchStatusRequest) : BatchStatusResult =
    try {
        BatchStatusResult.Success(apiClient.diagnostic.createBatchStatus(batchStatus))
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message"}
        BatchStatusResult.Error(ResponseErrorData(
            code = exception.exceptionStatusCode(),
            message = MR.strings.notifications_unexpected_error_occurred.localized()))
    }
