/*
 * Sealed outcome holding either a taxes value or error data that may be absent; even a success may
 * carry null taxes.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CheckInTaxesResult {
    data class Success(val taxes: Double?) : CheckInTaxesResult()
    data class Error(val data: ResponseErrorData? = null) : CheckInTaxesResult()
}
