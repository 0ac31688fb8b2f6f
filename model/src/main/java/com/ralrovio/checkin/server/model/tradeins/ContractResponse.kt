/*
 * Represents a contract result as either Success with an ok flag or Error with optional
 * ResponseErrorData, which is null by default.
 */
package com.ralrovio.checkin.server.model.tradeins

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class ContractResponse {
    data class Success(val ok: Boolean) : ContractResponse()
    data class Error(val data: ResponseErrorData? = null) : ContractResponse()
}
