/*
 * Two layouts for the connect screen; FULL_SCREEN is the default elsewhere.
 */
package com.ralrovio.checkin.checkIn.connection

enum class CheckInConnectIOSDeviceViewMode {
    FULL_SCREEN,
    HALF_SCREEN
}
