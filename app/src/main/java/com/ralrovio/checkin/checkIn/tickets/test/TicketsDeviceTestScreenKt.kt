/*
 * Declares a file-level logger tagged with TicketsDeviceTestScreen's simple class name.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.ralrovio.logger.Logger

internal val logger = Logger(TicketsDeviceTestScreen::class.simpleName!!)
