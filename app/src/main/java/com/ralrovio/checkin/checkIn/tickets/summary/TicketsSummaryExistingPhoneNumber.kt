/*
 * Suspends on the model's phone check, passing code and number by name, and returns its result.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

suspend fun ticketsSummaryExistingPhoneNumber(
    model: TicketsSummaryScreenModel,
    phoneCode: String,
    phoneNumber: String
) = model.existingPhoneNumber(phoneCode = phoneCode, phoneNumber = phoneNumber)
