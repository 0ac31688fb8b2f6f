/*
 * Serializable pair linking a training review id to its response text.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class AcTrainingReviews(
    val trainingReviewId: String,
    val response: String,
)
