/*
 * Serializable input carrying a store id and feedback text; both fields must be present.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserFeedbackRequest(
    val storeId: Int,
    val text: String,
)
