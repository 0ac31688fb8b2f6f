/*
 * Holds the state of one email notification tied to a review, with its template, message id,
 * content and an optional timestamp for each event.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewEmailStatus
import kotlinx.datetime.Instant

/**
 * Only status, templateId and messageId lack defaults and must be passed, though the last two may
 * be null; all timestamps may stay null.
 */
data class ReviewEmailNotification(
    val id: String? = null,
    val status: ReviewEmailStatus,
    val templateId: String?,
    val messageId: String?,
    val content: String? = null,
    val createdAt: Instant? = null,
    val processedAt: Instant? = null,
    val errorAt: Instant? = null,
    val deliveredAt: Instant? = null,
    val clickedAt: Instant? = null,
    val openedAt: Instant? = null,
    val updatedAt: Instant? = null
)
