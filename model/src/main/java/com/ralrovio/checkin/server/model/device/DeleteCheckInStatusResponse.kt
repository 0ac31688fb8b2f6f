/*
 * Represents the serializable result of deleting a check-in status: either a Boolean success or an
 * error.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.serialization.Serializable

@Serializable
sealed class DeleteCheckInStatusResponse {
    @Serializable
    data class Success(val response: Boolean) : DeleteCheckInStatusResponse()

    /**
     * A missing data field decodes as null.
     */
    @Serializable
    data class Error(val data: ResponseErrorData? = null) : DeleteCheckInStatusResponse()
}
