/*
 * Spends diagnostic credits for a store within an organization by sending one request through the
 * API client. The reply becomes an UpdateDiagnosticCreditsResponse. Success carries the remaining
 * credits and the server's updated value; failure carries a localized generic message and the
 * exception's status code.
 */
package com.ralrovio.checkin.repository.organization

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.organization.UseDiagnosticCreditsRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun OrganizationRepository.requestUseDiagnosticCredits(
    storeId: Int,
    organizationId: Int,
    batchId: String
): UpdateDiagnosticCreditsResponse {
    return try {
        // The batchId argument goes out as the request's diagnosticId field.
        val creditsResponse = apiClient.organization.useDiagnosticCredits(
            UseDiagnosticCreditsRequest(
                storeId = storeId,
                organizationId = organizationId,
                diagnosticId = batchId
            )
        )

        UpdateDiagnosticCreditsResponse.Success(
            diagnosticCredits = creditsResponse.creditsLeft,
            updated = creditsResponse.updated
        )
    } catch (e: ServiceException) {
        // Only a ServiceException is turned into an Error result; other exceptions propagate to
        // the caller.
        OrganizationRepository.logger.w("Unexpected error message", e)
        UpdateDiagnosticCreditsResponse.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
