/*
 * Sealed outcome of a diagnostic credits update, so callers can branch exhaustively between
 * Success and Error.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class UpdateDiagnosticCreditsResponse {
    data class Success(
        val diagnosticCredits: Int,
        val updated: Boolean
    ): UpdateDiagnosticCreditsResponse()

    /**
     * Error details default to null.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ): UpdateDiagnosticCreditsResponse()
}
