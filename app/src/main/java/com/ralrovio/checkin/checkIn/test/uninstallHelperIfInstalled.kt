/*
 * Uninstalls the helper for the given repository's uuid only when testData reports it installed;
 * otherwise it does nothing.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidDeviceTester
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun CheckInTestAndroidComponentImpl.uninstallHelperIfInstalled(checkInTestData: AndroidDeviceTestDataRepository) {
    if (testData.helperIsInstalled) {
        AndroidDeviceTester.uninstallHelper(checkInTestData.uuid)
    }
}
