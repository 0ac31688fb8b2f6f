/*
 * Move outcome: Success wraps a Boolean, and Error holds optional error data, null by default.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class MoveInventoryItemResult {
    data class Success(val value: Boolean) : MoveInventoryItemResult()
    data class Error(val data: ResponseErrorData? = null) : MoveInventoryItemResult()
}
