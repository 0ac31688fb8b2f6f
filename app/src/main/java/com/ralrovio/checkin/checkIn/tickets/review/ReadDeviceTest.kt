/*
 * Fetches iOS test data for one connected device by passing its udid to the screen model's
 * getTestIOs and returning that result unchanged.
 */
package com.ralrovio.checkin.checkIn.tickets.review

import com.ralrovio.iosdevicetester.DeviceTestData
import com.ralrovio.iosdevicetester.IosConnectedDevice

internal class ReadDeviceTest(
  private val model: TicketsDeviceReviewScreenModel,
  private val device: IosConnectedDevice,
){

  suspend operator fun invoke(): DeviceTestData.IOS {
    return model.getTestIOs(device.udid)
  }

}
