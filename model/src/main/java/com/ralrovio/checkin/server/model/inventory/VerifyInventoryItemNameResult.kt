/*
 * Sealed outcome of an item name verification: a Success holding the boolean answer, or an Error
 * whose data defaults to null when no details are given.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class VerifyInventoryItemNameResult {

    data class Success(
        val value: Boolean,
    ) : VerifyInventoryItemNameResult()

    data class Error(
        val data: ResponseErrorData? = null,
    ) : VerifyInventoryItemNameResult()

}
