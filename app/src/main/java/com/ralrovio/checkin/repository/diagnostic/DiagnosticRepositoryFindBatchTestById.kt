/*
 * Fetches one batch test by its numeric id and reports the outcome as a DeviceBatchTestResult: a
 * success, a not-found error made locally, or a service error.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.findBatchTestByIdResult(id: Int): DeviceBatchTestResult {
    return try {
        val response = apiClient.diagnostic.findBatchTestById(id)
        // A null response returns early from the whole function with an Error coded 404 and no
        // localized message, so Success never wraps null.
        DeviceBatchTestResult.Success(response ?: return DeviceBatchTestResult.Error(ResponseErrorData(code = 404)))
    } catch (ex: ServiceException) {
        logger.w(ex, { "Unexpected error message" })
        DeviceBatchTestResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = ex.exceptionStatusCode()
            )
        )
    }
}
