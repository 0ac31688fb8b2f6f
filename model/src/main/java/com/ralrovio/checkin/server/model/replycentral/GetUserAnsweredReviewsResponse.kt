/*
 * Serializable response whose only field is a list of User values.
 */
package com.ralrovio.checkin.server.model.replycentral

import com.adcentral.client.model.core.User
import kotlinx.serialization.Serializable

@Serializable
data class GetUserAnsweredReviewsResponse(
    val users: List<User>
)
