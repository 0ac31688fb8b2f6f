/*
 * Pairs a review status with its count and a percentage kept as text.
 */
package com.ralrovio.checkin.model.replycentral

data class ReviewStatsStatusRow(
    val status: ReviewStatus,
    val count: Int,
    val percent: String,
)
