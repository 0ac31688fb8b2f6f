/*
 * Starts the battery updater by taking the uuid from the data repository and capabilities info
 * from a successful test result, then handing both to the check-in component.
 */
package com.ralrovio.checkin.checkIn.test

import com.ralrovio.checkin.presentation.device.DeviceTestDataRepository
import com.ralrovio.iosdevicetester.RunTestResponseSkeleton

internal class BatteryUpdaterBlock(
    private val impl: CheckInTestComponentImpl,
    private val dataRepository: DeviceTestDataRepository,
    private val testResult: RunTestResponseSkeleton
) {

    suspend operator fun invoke() {
        val uuid = dataRepository.uuid
        // The test result must be Success; any other subtype makes this cast throw
        // ClassCastException, so the updater never starts.
        val capabilitiesInfo = (testResult as RunTestResponseSkeleton.Success).capabilitiesInfo

        impl.startBatteryUpdater(uuid, capabilitiesInfo)
    }

}
