/*
 * Outcome of fetching device check-ins; the sealed hierarchy lets a when over Success and Error be
 * exhaustive.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class DeviceCheckInsResult {

    data class Success(
            val totalRows: Int = 0,
            val checkIns: List<DeviceCheckIn>
    ) : DeviceCheckInsResult()

    /**
     * Data is nullable, so an error may carry no details.
     */
    data class Error(
            val data: ResponseErrorData? = null
    ) : DeviceCheckInsResult()
}
