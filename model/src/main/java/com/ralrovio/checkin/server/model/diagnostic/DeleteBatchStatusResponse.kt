/*
 * Serializable result of deleting a batch status: a success wrapping a boolean, or an error.
 */
package com.ralrovio.checkin.server.model.diagnostic

import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.serialization.Serializable

@Serializable
sealed class DeleteBatchStatusResponse {
    @Serializable
    data class Success(val response: Boolean): DeleteBatchStatusResponse()

    /**
     * Error details are optional; data defaults to null when none are supplied.
     */
    @Serializable
    data class Error(
        val data: ResponseErrorData ? = null,
    ) : DeleteBatchStatusResponse()
}
