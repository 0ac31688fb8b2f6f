/*
 * Deletes a batch status by id through the diagnostic client, returning a ServiceException as an
 * Error response with its status code and a generic localized message; any other throwable
 * propagates to the caller.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusResponse
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.deleteBatchStatusResult(id: Int) : DeleteBatchStatusResponse =
    try {
        // The client already returns DeleteBatchStatusResponse, so success passes through as is;
        // only the failure is built here.
        apiClient.diagnostic.deleteBatchStatus(id)
    } catch (exception: ServiceException) {
        // The exception details reach only this warning log, never the returned message.
        logger.w(exception) { "Unexpected error message"}
        // Error is built as a DeleteBatchStatusResponse, so success and failure share the client's
        // return type.
        DeleteBatchStatusResponse.Error(
                data = ResponseErrorData(
                code = exception.exceptionStatusCode(),
                message = MR.strings.notifications_unexpected_error_occurred.localized()))
    }
