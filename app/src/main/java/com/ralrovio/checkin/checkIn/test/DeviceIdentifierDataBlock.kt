/*
 * Builds the identifier model for one device check-in. It combines the check-in's id, its creation
 * timestamp formatted as a separate date and time, the customer fetched through the component's
 * repository, and the model name from the component's current test data.
 */
package com.ralrovio.checkin.checkIn.test

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.base.formatBasic
import com.ralrovio.checkin.base.formatTime
import com.ralrovio.checkin.model.DeviceIdentifierModel
import com.ralrovio.checkin.server.model.customer.CustomerResult
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

internal class DeviceIdentifierDataBlock(
    private val deviceCheckIn: DeviceCheckIn,
    private val component: CheckInTestComponentImpl,
) {

    suspend operator fun invoke(): DeviceIdentifierModel {
        val date = deviceCheckIn.created.formatBasic()
        val time = deviceCheckIn.created.formatTime()
        // This suspending lookup never fails the build: an error result is swapped for a fixed
        // fallback customer, so a model is still returned.
        val customer = component.customerRepository.get(deviceCheckIn.customerId).let {
            when (it) {
                // Placeholder customer when the lookup fails
                is CustomerResult.Error -> Customer(0, 0, "", "1", "")
                is CustomerResult.Success -> it.customer
            }
        }

        return DeviceIdentifierModel(
            id = deviceCheckIn.id,
            customer = customer,
            date = date,
            deviceModel = component.testData.test.deviceInfo.modelName,
            time = time,
        )
    }
}
