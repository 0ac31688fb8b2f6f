/*
 * Sealed result holding either a vendor list or an error whose details may be null.
 */
package com.ralrovio.checkin.server.model.vendor

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class VendorsResult {
    data class Success(val vendors: List<Vendor>) : VendorsResult()

    data class Error(val data: ResponseErrorData? = null) : VendorsResult()
}
