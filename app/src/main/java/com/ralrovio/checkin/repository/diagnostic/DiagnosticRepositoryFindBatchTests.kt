/*
 * Runs a paged, filtered batch-test search through the diagnostic client and wraps the outcome in
 * a DeviceBatchTestsResult instead of letting a ServiceException escape.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTestsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.findBatchTestsResult(
    query: String,
    batchId: String?,
    limit: Int,
    offset: Int,
    lockStatuses: List<String>,
    deviceModels: List<String>,
    deviceGrades: List<String>
): DeviceBatchTestsResult {
    return try {
        val response = apiClient.diagnostic.findBatchTests(
            query,
            batchId.orEmpty(),
            limit,
            offset,
            lockStatuses,
            deviceModels,
            deviceGrades
        )
        // totalRows is kept beside the page so callers can step offset; for example, 45 rows at
        // limit 20 need offsets 0, 20 and 40.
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
