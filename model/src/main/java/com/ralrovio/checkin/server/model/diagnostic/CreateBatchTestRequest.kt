/*
 * Serializable request wrapping exactly one NewBatchTest under the deviceTest key.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class CreateBatchTestRequest (
    val deviceTest: NewBatchTest
)
