/*
 * Enumerates six statuses a review may carry, from waiting to ignored.
 */
package com.ralrovio.checkin.model.replycentral

enum class ReviewStatus {
    WAITING,
    SCHEDULED,
    REPLIED,
    REQUIRES_ATTENTION,
    CONTACTED,
    IGNORED,
}
