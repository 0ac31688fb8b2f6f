/*
 * Stops the helper on the device with the repository's uuid, then uninstalls it and returns the
 * Int result of the uninstall call.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun onHideDeviceConfirmationAlert(
    checkInTestData: AndroidDeviceTestDataRepository
): Int {
    AndroidDeviceTester.stopHelper(checkInTestData.uuid)
    return AndroidDeviceTester.uninstallHelper(checkInTestData.uuid)
}
