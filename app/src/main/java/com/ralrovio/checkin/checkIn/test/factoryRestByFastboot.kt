/*
 * Collects the connected fastboot devices flow with a FastbootDeviceCollector given this
 * component.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.androiddevicetester.AndroidDeviceTester

internal suspend fun CheckInTestAndroidComponentImpl.factoryRestByFastboot() =
    AndroidDeviceTester.connectedFastbootDevices.collect(FastbootDeviceCollector(this))
