/*
 * Models a review notification's stage as a closed set of cases, each carrying its creation
 * instant.
 */
package com.ralrovio.checkin.model.replycentral

import kotlinx.datetime.Instant

sealed class ReviewNotificationStatus {
    /**
     * Each case overrides this, so callers read the time without matching the case, and a when
     * over all seven needs no else branch.
     */
    abstract val creationDate: Instant

    data class Opened(override val creationDate: Instant) : ReviewNotificationStatus()
    data class Clicked(override val creationDate: Instant) : ReviewNotificationStatus()
    data class Bounced(override val creationDate: Instant) : ReviewNotificationStatus()
    data class Processed(override val creationDate: Instant) : ReviewNotificationStatus()
    data class Delivered(override val creationDate: Instant) : ReviewNotificationStatus()
    data class Sent(override val creationDate: Instant) : ReviewNotificationStatus()
    data class Scheduled(override val creationDate: Instant) : ReviewNotificationStatus()
}
