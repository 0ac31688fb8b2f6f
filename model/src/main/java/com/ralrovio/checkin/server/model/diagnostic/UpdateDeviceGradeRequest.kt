package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

/**
 * 更新設備等級請求
 */
@Serializable
data class UpdateDeviceGradeRequest(
    val id: Int,
    val grade: String
)
