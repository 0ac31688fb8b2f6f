/*
 * Sealed outcome of creating an other device, so a when over it needs only Success and Error
 * branches.
 */
package com.ralrovio.checkin.server.model.inventory

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class CreateOtherDeviceResult {
    data class Success(val device: String) : CreateOtherDeviceResult()
    /**
     * Data defaults to null, so an error can carry no details.
     */
    data class Error(
        val data: ResponseErrorData? = null,
    ) : CreateOtherDeviceResult()
}
