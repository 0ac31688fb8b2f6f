/*
 * Describes an SMS notification, where only status and content are required and ids and timestamps
 * default to null.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewSmsStatus

import kotlinx.datetime.Instant

data class ReviewSmsNotification(
    val id: String? = null,
    val smsId: String? = null,
    val status: ReviewSmsStatus,
    val content: String,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
)
