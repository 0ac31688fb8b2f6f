/*
 * Holds one review as shown in the app: its author, text, time, source, star rating, reply, who
 * answered it and any linked ticket.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewAnsweredBy
import kotlinx.datetime.Instant

/**
 * Unless passed, image stays null and active and hasStoreResponse stay false; ticket has no
 * default, so callers must pass it even when it is null.
 */
data class Review(
    val id: String,
    val name: String,
    val image: String? = null,
    val review: String,
    val reviewedAt: Instant,
    val source: Source,
    val attempt: Int,
    val stars: Int,
    val reply: Reply,
    val answeredBy: ReviewAnsweredBy,
    val active: Boolean = false,
    val hasStoreResponse: Boolean = false,
    val ticket: TicketInformation?
)
