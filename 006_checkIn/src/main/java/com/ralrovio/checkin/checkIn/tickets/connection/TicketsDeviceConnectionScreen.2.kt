package com.ralrovio.checkin.checkIn.tickets.connection

import com.ralrovio.androiddevicetester.AndroidDeviceConnectionType
import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.logger.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

private val logger = Logger("TicketsDeviceConnectionScreen")

// Polls the device state once a second until it reports DEVICE or a minute has passed.
private suspend fun awaitDeviceUsbDebugAllow(udid: String): AndroidDeviceConnectionType? {
    // The first read is outside the try, so its failure reaches the caller.
    var deviceState: AndroidDeviceConnectionType?
    deviceState = AndroidDeviceTester.deviceState(udid)

    // On timeout the last polled state is returned, not null.
    withTimeoutOrNull(60 * 1000L) {
        while (deviceState != AndroidDeviceConnectionType.DEVICE) {
            try {
                deviceState = AndroidDeviceTester.deviceState(udid)
            } catch (error: Throwable) {
                logger.w(error, "Device Pairing problem caused by")
            }
            delay(1000L)
        }
    }

    return deviceState
}
