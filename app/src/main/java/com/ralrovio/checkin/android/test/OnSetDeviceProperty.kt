/*
 * Sets one device property for a test run by handing the property and its value to the component's
 * device data repository.
 */
package com.ralrovio.checkin.android.test

import com.ralrovio.androiddevicetester.AndroidProperties
import com.ralrovio.androiddevicetester.AndroidPropertiesValues
import com.ralrovio.checkin.presentation.android.AndroidDeviceTestDataRepository

internal suspend fun DeviceTestAndroidComponentImpl.onSetDeviceProperty(deviceTestData: AndroidDeviceTestDataRepository, property: AndroidProperties, value:AndroidPropertiesValues) {
    // The uuid comes from the passed test data, so the caller's data, not the component, selects
    // the record being changed.
    deviceDataRepository.setDeviceProperties(deviceTestData.uuid,property,value)
}
