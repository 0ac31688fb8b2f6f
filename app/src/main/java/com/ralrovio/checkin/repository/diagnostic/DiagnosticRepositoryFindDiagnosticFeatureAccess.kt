/*
 * Calls the store's diagnostic feature-access endpoint and turns the outcome into a
 * DiagnosticFeatureResponse, so callers branch on Success or Error instead of catching exceptions.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureResponse
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

suspend fun DiagnosticRepository.findDiagnosticFeatureAccessResult(storeId: Int): DiagnosticFeatureResponse = try {
    DiagnosticFeatureResponse.Success(apiClient.diagnostic.findDiagnosticFeatureAccess(storeId))
} catch (exception: ServiceException) {
    // Only ServiceException is caught here; any other exception thrown by the client reaches the
    // caller unchanged.
    DiagnosticRepository.logger.w("Unexpected error message", exception)
    DiagnosticFeatureResponse.Error(ResponseErrorData(
        exception.exceptionStatusCode(),
        MR.strings.notifications_unexpected_error_occurred.localized()
    )
    )
}
