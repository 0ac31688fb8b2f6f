/*
 * Builds a DeviceIdentifierModel for one check-in. It splits the check-in's created timestamp into
 * separate date and time strings and looks up the check-in's customer through customerRepository.
 * The device model comes from the component's current data, not from the check-in.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.base.formatTime
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

internal suspend fun CheckInManualTestFormComponentImpl.getDeviceIdentifierData(
    deviceCheckIn: DeviceCheckIn,
): DeviceIdentifierModel {
    val date =
        deviceCheckIn.created.formatBasic()
    val time =
        deviceCheckIn.created.formatTime()
    // This suspends on the repository lookup. An Error result does not throw; it falls through to
    // the fixed Customer below, so a model is built in either case.
    val customer = customerRepository.get(deviceCheckIn.customerId)
    return DeviceIdentifierModel(
        id = deviceCheckIn.id,
        customer =
            when (customer) {
                is CustomerResult.Success -> {
                    customer.customer
                }
                is CustomerResult.Error -> {
                    // placeholder customer when the lookup fails
                    Customer(0, 0, "", "1", "")
                }
            },
        date = date,
        deviceModel = data.deviceManualTestDetail.deviceModel,
        time = time,
    )
}
