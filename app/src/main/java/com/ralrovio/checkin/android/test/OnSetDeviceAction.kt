/*
 * Records a device action for one test run by passing it, with the test data's uuid, to the
 * component's device data repository.
 */
package com.ralrovio.checkin.android.test

import com.ralrovio.androiddevicetester.AndroidCommands
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun DeviceTestAndroidComponentImpl.onSetDeviceAction(deviceTestData: AndroidDeviceTestDataRepository, action: AndroidCommands) {
    deviceDataRepository.setDeviceActions(deviceTestData.uuid,action)
}
