/*
 * Builds the identifier model for a check-in by formatting its creation instant into separate date
 * and time strings, resolving its customer through the repository, and taking the model name from
 * the component's current test data.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.base.formatTime
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

internal suspend fun CheckInTestAndroidComponentImpl.getDeviceIdentifierData(deviceCheckIn: DeviceCheckIn): DeviceIdentifierModel {
    // Date and time are both derived from the same created instant, so they always describe one
    // moment.
    val date = deviceCheckIn.created.formatBasic()
    val time = deviceCheckIn.created.formatTime()

    // Falls back to a placeholder customer when the lookup fails
    val customer = when (val result = customerRepository.get(deviceCheckIn.customerId)) {
        is CustomerResult.Success -> result.customer
        is CustomerResult.Error -> Customer(0, 0, "", "1", "")
    }

    // A missing model name becomes an empty string rather than null.
    return DeviceIdentifierModel(
        id = deviceCheckIn.id,
        customer = customer,
        date = date,
        deviceModel = testData.test.deviceBasicInfo.modelName ?: "",
        time = time
    )
}
