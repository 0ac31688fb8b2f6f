/*
 * Stops the helper for the device's uuid and then uninstalls it, returning the Int result of
 * uninstallHelper.
 */
package com.ralrovio.checkin.android.test

import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun DeviceTestAndroidComponentImpl.hideDeviceConfirmationAlert(deviceTestData: AndroidDeviceTestDataRepository): Int {
    // Stop is called before uninstall.
    AndroidDeviceTester.stopHelper(deviceTestData.uuid)
    return AndroidDeviceTester.uninstallHelper(deviceTestData.uuid)
}
