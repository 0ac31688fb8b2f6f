/*
 * Outcome of a vendor request: the Vendor on success, or an error whose details may be null.
 */
package com.ralrovio.checkin.server.model.vendor

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class VendorResult {
    data class Success(val vendor: Vendor): VendorResult()
    data class Error(val data: ResponseErrorData? = null): VendorResult()
}
