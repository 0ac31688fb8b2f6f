/*
 * Builds the data used to print the current ticket. It formats the ticket's creation time, loads
 * check-ins, repairs, the status URL, the balance due and the store's printer settings, and
 * combines them with the customer, contact, tax, discount and transaction values already in screen
 * state.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.ralrovio.checkin.model.PrintTicketInfo
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

 internal suspend fun TicketsSummaryScreenModel.buildTicketPrintData(): PrintTicketInfo {
    val ticket = state.value.ticket
    // A ticket with no creation time is stamped with the current moment, and both cases are shown
    // in the device's time zone.
    val instantDate = (ticket.createdOn ?: Clock.System.now()).toLocalDateTime(TimeZone.currentSystemDefault())
    val dateTime = instantDate.date
    // Converts to a 12-hour clock: hour 0 and hour 12 show as 12, and 13:05 becomes "1:05" with
    // minutes padded to two digits.
    val time = "${if (instantDate.hour % 12 == 0) 12 else instantDate.hour % 12}:${instantDate.minute.toString().padStart(2, '0')}"
    val ticketsCheckIn = getAllTicketCheckins()
    val ticketsRepair = getAllTicketRepairs()
    val ticketStatusUrl = checkinsRepository.getTicketStatusUrl(state.value.ticket.uuid)

    // Hours 12 through 23 are PM, so noon prints "12:00 PM" and midnight prints "12:00 AM".
    val ampm = when {
        instantDate.hour >= 12 -> "PM"
        else -> "AM"
    }

    // A missing balance stops printing with an exception instead of producing a receipt without a
    // balance.
    val ticketBalanceDue = checkinsRepository.getTicketBalanceDue(ticketId = ticket.id)
        ?: throw IllegalStateException("Ticket balance due is null")

    val store = organizationRepository.getStore(state.value.store.id)
    // If the store lookup returns null, printing goes ahead with null printer settings.
    val storePrinterSettings = store?.printerSettings

    return PrintTicketInfo(
        uuid = ticket.uuid.uppercase(),
        date = "${dateTime.monthNumber}/${dateTime.dayOfMonth}/${dateTime.year} - $time $ampm",
        customer = state.value.selectedCustomer,
        contact = state.value.ticket.contact ?: state.value.selectedContact,
        store = state.value.store,
        checkins = ticketsCheckIn,
        repairs = ticketsRepair,
        taxPercent = state.value.actualTax ?: 0.0,
        ticketUrl = ticketStatusUrl,
        transactions = state.value.ticketTransactionItems,
        discount = state.value.discountAmount,
        discountType = state.value.discountType,
        balanceDue = ticketBalanceDue,
        storePrinterSettings = storePrinterSettings
    )
}
