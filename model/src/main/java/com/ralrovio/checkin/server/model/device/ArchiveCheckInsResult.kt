/*
 * Outcome of archiving check-ins: either Success holding a boolean result, or Error whose response
 * error data defaults to null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class ArchiveCheckInsResult {
    data class Success(
        val result: Boolean
    ): ArchiveCheckInsResult()
    data class Error(
        val data: ResponseErrorData? = null
    ): ArchiveCheckInsResult()
}
