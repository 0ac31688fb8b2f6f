/*
 * Serializable rating of one device test: a good-or-bad flag and a non-null comment.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CreateDeviceCheckInTestRatingRequest(
    val deviceTestId: Int,
    val isGood: Boolean,
    val comment: String
)
