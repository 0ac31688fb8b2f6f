/*
 * Holds a serializable request that gives one review of one store a new status and records who
 * answered it.
 */
package com.ralrovio.checkin.server.model.review

import com.adcentral.client.model.review.ReviewAnsweredBy
import com.adcentral.client.model.review.ReviewReviewStatus
import kotlinx.serialization.Serializable

/**
 * Input may omit message and userId, which then become null; the other fields are required.
 */
@Serializable
data class UpdateStoreReviewRequest(
    val storeId: Int,
    val reviewId: String,
    val newStatus: ReviewReviewStatus,
    val message: String? = null,
    val userId: String? = null,
    val answeredBy: ReviewAnsweredBy,
)
