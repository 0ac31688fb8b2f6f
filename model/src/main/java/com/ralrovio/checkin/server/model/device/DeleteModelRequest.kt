/*
 * Carries the integer id of the model to delete, as serializable data.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeleteModelRequest(
    val modelId: Int
)
