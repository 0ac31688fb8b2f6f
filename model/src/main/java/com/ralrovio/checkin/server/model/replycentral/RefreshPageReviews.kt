/*
 * Serializable message carrying just an integer storeId, encoded through kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.replycentral

import kotlinx.serialization.Serializable

@Serializable
data class RefreshPageReviews(
    val storeId: Int
)
