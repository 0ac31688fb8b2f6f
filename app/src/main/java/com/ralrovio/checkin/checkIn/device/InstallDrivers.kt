/*
 * Delegates driver installation to the device selection model's onInstallDrivers.
 */
package com.ralrovio.checkin.checkIn.device

internal suspend fun installDrivers(model: CheckInDeviceSelectionComponent.Model) {
    model.onInstallDrivers()
}
