/*
 * Runs the model's iOS battery updater, keyed only by the device uuid.
 */
package com.ralrovio.checkin.checkIn.tickets.test

import com.ralrovio.iosdevicetester.DeviceTestData

internal suspend inline fun TicketsDeviceTestScreenModel.runBatteryUpdate(dataRepository: DeviceTestData.IOS) {
    batteryUpdaterIOS(dataRepository.uuid)
}
