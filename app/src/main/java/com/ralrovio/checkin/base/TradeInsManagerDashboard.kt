/*
 * Declares the trade-ins manager dashboard as a singleton screen that takes no values.
 */
package com.ralrovio.checkin.base

data object TradeInsManagerDashboard: AdCentralScreen()
