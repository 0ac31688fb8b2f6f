/*
 * Pairs two required flags: whether a ticket is valid and whether its review is missing.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class ValidReviewTicket(
    val validTicket: Boolean,
    val missingReview: Boolean,
)
