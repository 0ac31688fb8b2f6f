/*
 * Converts review email delivery statuses to integer ranks and back, so callers can compare
 * statuses as numbers, keep the highest, and recover the status from that rank.
 */
package com.ralrovio.checkin.server.model.review

import com.adcentral.client.model.review.ReviewEmailStatus
import com.adcentral.client.model.review.ReviewRecipientEmail

// Ranks a delivery status so that later stages outrank earlier ones; a bounce ranks highest.
fun ReviewRecipientEmail.getRecipientEmailStatusPriority(): Int = when (this.status) {
    ReviewEmailStatus.PROCESSED -> 1
    ReviewEmailStatus.DELIVERED -> 2
    ReviewEmailStatus.OPENED -> 3
    ReviewEmailStatus.CLICKED -> 4
    ReviewEmailStatus.BOUNCED -> 6
}

/**
 * Reverses the ranking above, so every status survives a round trip; any unmapped value, such as
 * 0, falls back to PROCESSED.
 */
fun getRecipientEmailStatusByPriority(priority: Int): ReviewEmailStatus = when (priority) {
    1 -> ReviewEmailStatus.PROCESSED
    2 -> ReviewEmailStatus.DELIVERED
    3 -> ReviewEmailStatus.OPENED
    4 -> ReviewEmailStatus.CLICKED
    6 -> ReviewEmailStatus.BOUNCED
    else -> ReviewEmailStatus.PROCESSED
}
