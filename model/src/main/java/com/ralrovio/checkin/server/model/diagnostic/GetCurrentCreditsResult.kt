/*
 * Sealed outcome, so an exhaustive when must cover both Success with the credit total and Error.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class GetCurrentCreditsResult {
    data class Success(
        val totalCredits: Int
    ) : GetCurrentCreditsResult()

    /**
     * data defaults to null, so an Error can be built without any error details.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : GetCurrentCreditsResult()
}
