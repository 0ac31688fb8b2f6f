package com.ralrovio.checkin.server.model.customer

import kotlinx.serialization.Serializable

// A simple DTO.
@Serializable
data class CustomerStripeEmailsResponse(val stripeEmails: List<String>)
