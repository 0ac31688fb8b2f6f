package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Đại diện cho 1 cặp sức chứa model
 *
 * @property modelId ID của model thiết bị
 * @property capacity Sức chứa của model thiết bị
 */
@Serializable
data class BulkDeviceModelCapacity(
    @SerialName("model_id")
    val modelId: Int,
    val capacity: Int
)
