/*
 * Closed result type: either the access data or an error with optional details.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DiagnosticFeatureResponse {
    data class Success(
        val diagnosticAccess: DiagnosticFeatureAccess
    ) : DiagnosticFeatureResponse()

    /**
     * Error carries no details unless data is given.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : DiagnosticFeatureResponse()
}
