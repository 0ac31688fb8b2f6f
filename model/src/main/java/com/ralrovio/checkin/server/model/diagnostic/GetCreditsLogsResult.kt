/*
 * A credits-log lookup ends either in Success with the CreditsLog list or in Error.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetCreditsLogsResult {
    data class Success(val logs: List<CreditsLog>) : GetCreditsLogsResult()

    /**
     * Error details are optional and default to null.
     */
    data class Error(val data: ResponseErrorData? = null) : GetCreditsLogsResult()
}
