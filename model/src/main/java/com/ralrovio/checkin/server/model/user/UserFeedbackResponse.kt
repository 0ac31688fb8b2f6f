/*
 * Serializable response body whose single boolean field carries the outcome of a user feedback
 * request.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserFeedbackResponse(
    val result: Boolean,
)
