/*
 * A kotlinx-serializable response whose only field, totalTests, is a required, non-null Int count.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CountCheckInTestsResponse(
    val totalTests: Int
)
