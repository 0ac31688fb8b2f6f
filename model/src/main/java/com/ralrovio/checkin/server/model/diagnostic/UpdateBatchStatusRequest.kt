package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

/**
 * 更新批次診斷狀態請求
 */
@Serializable
data class UpdateBatchStatusRequest(
    val id: Int,
    val name: String,
    val color: Int
)
