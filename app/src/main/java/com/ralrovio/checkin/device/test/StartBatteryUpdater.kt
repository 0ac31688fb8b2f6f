/*
 * Extension that lets a DeviceTestComponentImpl start its battery updater from a repository by
 * passing only that repository's uuid.
 */
package com.ralrovio.checkin.device.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun DeviceTestComponentImpl.startBatteryUpdaterFor(dataRepository: DeviceTestDataRepository) =
    startBatteryUpdater(dataRepository.uuid)
