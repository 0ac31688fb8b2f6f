/*
 * Represents a contract notification outcome as exactly one of two cases.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class NotifyContractResponse {
    data class Success(val ok: Boolean) : NotifyContractResponse()
    /**
     * Error details are optional and default to null when not supplied.
     */
    data class Error(val data: ResponseErrorData? = null) : NotifyContractResponse()
}
