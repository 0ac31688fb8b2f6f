/*
 * Sealed result type whose Success variant carries a credit count and whose Error variant holds
 * optional error data that defaults to null.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DiagnosticCreditsResponse {

    data class Success(val diagnosticCredits: Int) : DiagnosticCreditsResponse()

    data class Error(val data: ResponseErrorData? = null) : DiagnosticCreditsResponse()
}
