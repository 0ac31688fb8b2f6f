/*
 * Builds the manual test form component from a context, dependencies, a device type, a
 * DeviceCheckIn and a store. The lead is optional and defaults to null.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceTypes

fun CheckInManualTestFormComponent(
    context: ComponentContext,
    dependencies: CheckInManualTestFormComponent.Dependencies,
    device: DeviceTypes,
    deviceCheckIn: DeviceCheckIn,
    store: Store,
    lead: Lead? = null
): CheckInManualTestFormComponent {
    // The device argument is passed on as deviceType, and deviceCheckIn as deviceData.
    return CheckInManualTestFormComponentImpl(
        context = context,
        dependencies = dependencies,
        deviceType = device,
        deviceData = deviceCheckIn,
        store = store,
        lead = lead
    )
}
