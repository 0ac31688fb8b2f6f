/*
 * Outcome holding either one device brand or an error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceBrandResult {
    data class Success(
        val brand: DeviceBrand
    ) : DeviceBrandResult()
    /**
     * The data defaults to null, so errors may arrive without details.
     */
    data class Error(
        val data: ResponseErrorData? = null
    ) : DeviceBrandResult()
}
