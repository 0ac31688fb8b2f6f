/*
 * Loads the batch tests for one batch id through the diagnostic client and returns a
 * DeviceBatchTestsResult, the same result type the filtered search returns.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.findBatchTestsByIdResult(batchId: String): DeviceBatchTestsResult {
    return try {
        val response = apiClient.diagnostic.findBatchTestsById(batchId)
        // Unlike findBatchTestByIdResult, the response is used without a null check, so no locally
        // made 404 Error exists here; failures come only through ServiceException.
        DeviceBatchTestsResult.Success(response.totalRows, response.deviceBatchTests)
    } catch (ex: ServiceException) {
        logger.w(ex, { "Unexpected error message" })
        DeviceBatchTestsResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = ex.exceptionStatusCode()
            )
        )
    }
}
