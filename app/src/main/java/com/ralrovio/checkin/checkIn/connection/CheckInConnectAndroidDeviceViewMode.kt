/*
 * Selects whether the Android device-connection component shows full-screen or half-screen.
 */
package com.ralrovio.checkin.checkIn.connection

enum class CheckInConnectAndroidDeviceViewMode {
    FULL_SCREEN,
    HALF_SCREEN,
}
