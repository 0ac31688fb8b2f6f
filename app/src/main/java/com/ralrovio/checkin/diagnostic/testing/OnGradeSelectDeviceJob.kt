/*
 * Calls manualTests on the device data repository with false for the speaker, LCD and touchscreen
 * tests of one uuid, in that order.
 */
package com.ralrovio.checkin.diagnostic.testing

import com.ralrovio.iosdevicetester.ManualTest

internal class OnGradeSelectDeviceJob(
  private val impl: TestingBatchComponentImpl,
  private val uuid: String
) {
  suspend fun run() {
    with( impl.deviceDataRepository ) {
      manualTests( uuid, ManualTest.SPEAKER, false )
      manualTests( uuid, ManualTest.LCD, false )
      manualTests( uuid, ManualTest.TOUCHSCREEN, false )
    }
  }
}
