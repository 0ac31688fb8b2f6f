/*
 * Declares three plain enum constants, CART, ACTIVITY_FEED and TRANSACTIONS, with no fields.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

enum class TicketDetail {
    CART,
    ACTIVITY_FEED,
    TRANSACTIONS,
}
