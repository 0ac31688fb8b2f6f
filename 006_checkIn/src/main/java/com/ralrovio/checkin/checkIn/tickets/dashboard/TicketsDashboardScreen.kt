package com.ralrovio.checkin.checkIn.tickets.dashboard

/**
 * Tab ids; each value must stay distinct.
 */
internal const val TAB_TICKETS = 1

internal const val TAB_DEVICES = 2

internal const val TAB_SALES = 3
