/*
 * Cancels by asking AndroidDeviceTester to uninstall the helper tied to the test data's uuid.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun CheckInTestAndroidComponentImpl.onCancel(checkInTestData: AndroidDeviceTestDataRepository) =
    AndroidDeviceTester.uninstallHelper(checkInTestData.uuid)
