package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewEmailStatus
import kotlinx.datetime.Instant

/**
 * Only status must be non-null; templateId and messageId must be passed, possibly null, while
 * every timestamp defaults to null.
 */
data class ReviewEmailNotification(
    val id: String? = null,
    val status: ReviewEmailStatus,
    val templateId: String?,
    val messageId: String?,
    val content: String? = null,
    val createTime: Instant? = null,
    val processedTime: Instant? = null,
    val errorTime: Instant? = null,
    val deliveredTime: Instant? = null,
    val clickedTime: Instant? = null,
    val openedTime: Instant? = null,
    val updateTime: Instant? = null
)
