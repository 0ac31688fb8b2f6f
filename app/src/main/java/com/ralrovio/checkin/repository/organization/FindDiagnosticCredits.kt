/*
 * Fetches a store's diagnostic credit count for an organization and wraps it in
 * DiagnosticCreditsResponse. A ServiceException from the client is logged as a warning and becomes
 * Error with generic localized text plus the exception's status code.
 */
package com.ralrovio.checkin.repository.organization

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsRequest
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsResponse
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

/**
 * Only ServiceException is caught; any other exception type propagates to the caller.
 */
internal suspend fun OrganizationRepository.requestFindDiagnosticCredits(
    storeId: Int,
    organizationId: Int
): DiagnosticCreditsResponse {
    return try {
        // The server value is narrowed with toInt(), so Success always carries an Int count.
        val creditsResponse = apiClient.organization.findDiagnosticCredits(
            DiagnosticCreditsRequest(
                storeId = storeId,
                organizationId = organizationId
            )
        ).toInt()

        DiagnosticCreditsResponse.Success(creditsResponse)
    } catch (e: ServiceException) {
        OrganizationRepository.logger.w("Unexpected error message", e)
        // The message does not vary with the failure, so callers must read code to tell one error
        // from another.
        DiagnosticCreditsResponse.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
