/*
 * Two-case sealed result: either a Boolean value on success or an error.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class VerifyInventoryItemSkuResult {
    data class Success(val value: Boolean) : VerifyInventoryItemSkuResult()

    /**
     * Error details are optional and default to null.
     */
    data class Error(val data: ResponseErrorData? = null) : VerifyInventoryItemSkuResult()
}
