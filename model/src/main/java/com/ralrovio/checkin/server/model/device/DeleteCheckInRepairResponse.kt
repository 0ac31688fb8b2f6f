/*
 * Serializable result of deleting a check-in repair, which is either a Success or an Error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.serialization.Serializable

@Serializable
sealed class DeleteCheckInRepairResponse {
    @Serializable
    data class Success(val response: Boolean) : DeleteCheckInRepairResponse()

    /**
     * Because data defaults to null, an Error can be built or decoded without any error details.
     */
    @Serializable
    data class Error(val data: ResponseErrorData? = null) : DeleteCheckInRepairResponse()
}
