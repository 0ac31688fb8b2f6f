package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

/**
 * Response carrying the created DeviceBatchTest.
 */
@Serializable
data class CreateBatchTestResponse(
    val deviceTest: DeviceBatchTest
)
