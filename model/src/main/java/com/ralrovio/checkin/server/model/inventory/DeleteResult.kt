/*
 * Models a delete outcome as either a Success holding a Boolean or an Error with optional error
 * data.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeleteResult {
    data class Success(val value: Boolean) : DeleteResult()
    data class Error(val data: ResponseErrorData? = null) : DeleteResult()
}
