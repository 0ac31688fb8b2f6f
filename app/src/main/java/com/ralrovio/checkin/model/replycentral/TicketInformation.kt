/*
 * Gathers one person's contact and ticket details. Name, type and a possibly null email must
 * always be passed, while every other field defaults to null.
 */
package com.ralrovio.checkin.model.replycentral

import com.adcentral.client.model.review.ReviewRecipientOriginLocationTypes

/**
 * Passing type by position also requires passing phoneCountryCode before it, so named arguments
 * are easier.
 */
data class TicketInformation(
    val name: String,
    val email: String?,
    val phoneCountryCode: String? = null,
    val type: ReviewRecipientOriginLocationTypes,
    val phoneNumber: String? = null,
    val ticketId: String? = null,
    val product: String? = null,
    val notes: String? = null,
    val devices: List<String>? = null,
    val services: List<String>? = null
)
