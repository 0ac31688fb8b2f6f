/*
 * Suspends on the model's email existence check and returns its result.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

suspend fun ticketsSummaryExistsCustomerEmail(
    model: TicketsSummaryScreenModel,
    email: String
) = model.existsCustomerEmail(email)
