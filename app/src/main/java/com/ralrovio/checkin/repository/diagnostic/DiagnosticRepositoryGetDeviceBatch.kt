/*
 * Fetches one device batch by its id through the diagnostic API client and wraps the reply in a
 * BatchResult, so callers branch on Success or Error instead of catching.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.checkin.server.model.vendor.BatchResult

/**
 * Any ServiceException yields BatchResult.Error with the status code from exceptionStatusCode and
 * a generic localized message.
 */
suspend fun DiagnosticRepository.getDeviceBatchResult(id: String): BatchResult = try {
    // The id is not checked here, so whether it is valid is left to the server.
    BatchResult.Success(apiClient.diagnostic.findDeviceBatch(id))
} catch (exception: ServiceException) {
    // The full exception is logged because the returned Error keeps only its status code.
    DiagnosticRepository.logger.w("Unexpected error message", exception)
    BatchResult.Error(ResponseErrorData(
        exception.exceptionStatusCode(),
        MR.strings.notifications_unexpected_error_occurred.localized()
    )
    )
}
