/*
 * Fetches Android test data for a connected device through the review screen model.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import com.ralrovio.androiddevicetester.AndroidConnectedDevice
import com.ralrovio.iosdevicetester.DeviceTestData

suspend fun TicketsDeviceReviewScreenModel.readAndroidTest(device: AndroidConnectedDevice): DeviceTestData.Android {
    // Only the device's udid is passed on; its other fields are not used.
    return getTestAndroid(device.udid)
}
