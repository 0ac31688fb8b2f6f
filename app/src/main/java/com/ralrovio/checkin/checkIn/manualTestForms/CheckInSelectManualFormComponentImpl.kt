/*
 * Implements the device-selection component by holding State in a Decompose MutableValue and
 * forwarding each event straight to the output callback as an Output. The model only reads that
 * value and never changes it.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.server.model.device.DeviceTypes

/**
 * Delegating to dependencies lets the bare output(...) calls inside model invoke the supplied
 * callback directly.
 */
internal class CheckInSelectManualFormComponentImpl(
    context: ComponentContext,
    dependencies: CheckInSelectManualFormComponent.Dependencies
) : ComponentContext by context,
    CheckInSelectManualFormComponent.Dependencies by dependencies,
    CheckInSelectManualFormComponent {

    private val state = MutableValue(CheckInSelectManualFormComponent.State())

    override val model =
        object : CheckInSelectManualFormComponent.Model {
            override val state: Value<CheckInSelectManualFormComponent.State>
                get() = this@CheckInSelectManualFormComponentImpl.state

            override fun onBack() {
                output(CheckInSelectManualFormComponent.Output.Back)
            }

            override fun onSelectDevice(deviceType: DeviceTypes) {
                output(CheckInSelectManualFormComponent.Output.SelectDevice(deviceType = deviceType))
            }
        }
}
