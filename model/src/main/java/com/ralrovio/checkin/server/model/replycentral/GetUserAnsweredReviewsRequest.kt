/*
 * Serializable request whose only field is a numeric store id.
 */
package com.ralrovio.checkin.server.model.replycentral

import kotlinx.serialization.Serializable

@Serializable
data class GetUserAnsweredReviewsRequest(
    val storeId: Int,
)
