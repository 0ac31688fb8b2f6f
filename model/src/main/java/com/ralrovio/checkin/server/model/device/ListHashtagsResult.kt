/*
 * Result of listing hashtags; because the class is sealed, callers can match Success and Error
 * exhaustively with when.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class ListHashtagsResult {

    data class Success(val hashtags: List<DeviceCheckInHashtag>) : ListHashtagsResult()

    data class Error(val data: ResponseErrorData? = null) : ListHashtagsResult()
}
