/*
 * Keeps the form's state in one MutableValue, which every handler rewrites through the data
 * property, so each assignment is published to observers at once. Edits pass through onFormChange,
 * which stores the check-in and then recomputes allowSaveTest. onOptionChange rebuilds the
 * accessory list and feeds it back through onFormChange as a pipe-joined string. Creation reports
 * IsTesting(true), and onBack reports IsTesting(false) before Back.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

internal class CheckInIAutomaticTestInitialFormComponentImpl(
    context: ComponentContext,
    dependencies: CheckInIAutomaticTestInitialFormComponent.Dependencies,
) : CheckInIAutomaticTestInitialFormComponent,
    ComponentContext by context,
    CheckInIAutomaticTestInitialFormComponent.Dependencies by dependencies {

    private val state: MutableValue<CheckInIAutomaticTestInitialFormComponent.State> =
        MutableValue(CheckInIAutomaticTestInitialFormComponent.State())
    private var data: CheckInIAutomaticTestInitialFormComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * The parent is told that testing has started as soon as the component is built.
     */
    init {
        output(CheckInIAutomaticTestInitialFormComponent.Output.IsTesting(active = true))
    }

    override val model = object : CheckInIAutomaticTestInitialFormComponent.Model {
        override val state: Value<CheckInIAutomaticTestInitialFormComponent.State> = this@CheckInIAutomaticTestInitialFormComponentImpl.state

        override fun onBack() {
            // Testing is marked inactive before Back is sent, so the parent sees the status change
            // first.
            output(CheckInIAutomaticTestInitialFormComponent.Output.IsTesting(active = false))
            output(CheckInIAutomaticTestInitialFormComponent.Output.Back)
        }

        override fun onFormChange(checkIn: DeviceCheckIn) {
            data = data.copy(checkIn = checkIn)
            validateInitialForm()
        }

        // A comment replaces the whole list with its text. Otherwise, entries missing from options
        // are dropped and value is toggled. For example, the list [A, X] with options [A, B] and
        // value B gives [A, B].
        override fun onOptionChange(value: String, isComment: Boolean, options: List<String>) {
            if (isComment) {
                data = data.copy(deviceAccessories = listOf(value))
            } else {
                // The loop walks the list as it was before the loop, so reassigning data inside it
                // does not disturb the iteration.
                data.deviceAccessories.forEach { accessory ->
                    if (!options.contains(accessory)) {
                        data = data.copy(deviceAccessories = data.deviceAccessories.filter { it != accessory })
                    }
                }
                data = if (data.deviceAccessories.contains(value)) {
                    data.copy(deviceAccessories = data.deviceAccessories.filter { it != value })
                } else {
                    val lista = data.deviceAccessories.toMutableList()
                    lista.add(value)
                    data.copy(deviceAccessories = lista.toList())
                }
            }
            // Each accessory is followed by a pipe, so [A, B] becomes "A|B|", with a trailing
            // separator.
            var accessoriesString = ""
            data.deviceAccessories.forEach { accessory ->
                accessoriesString += "$accessory|"
            }
            onFormChange(data.checkIn.copy(deviceAccessories = accessoriesString))
        }

        // Only the exact answers "No" and "Yes" emit an output. Any other value leaves the form
        // where it is.
        override fun onContinue() {
            val doesDevicePowerOn = data.checkIn.doesDevicePowerOn
            if (doesDevicePowerOn == "No") {
                output(CheckInIAutomaticTestInitialFormComponent.Output.ManualTest)
            }
            if (doesDevicePowerOn == "Yes") {
                output(CheckInIAutomaticTestInitialFormComponent.Output.AutomaticTest(data.checkIn))
            }
        }
    }

    /**
     * A "No" answer enables saving at once. A "Yes" answer also needs a non-empty issues list,
     * non-null repair, liquid-contact and factory-reset answers, and a non-empty password. Any
     * other answer disables saving.
     */
    private fun validateInitialForm() {
        val wasDevicePreviouslyRepaired = data.checkIn.wasDevicePreviouslyRepaired
        val wasDeviceInContactWithLiquids = data.checkIn.wasDeviceInContactWithLiquids
        val canFactoryReset = data.checkIn.canFactoryReset
        data = if (data.checkIn.doesDevicePowerOn.isNotEmpty()) {
            val doesDevicePowerOn = data.checkIn.doesDevicePowerOn
            if (doesDevicePowerOn == "Yes") {
                if (data.checkIn.issuesList.isNotEmpty() && wasDevicePreviouslyRepaired != null && wasDeviceInContactWithLiquids != null && canFactoryReset != null && data.checkIn.devicePassword.isNotEmpty()) {
                    data.copy(allowSaveTest = true)
                } else {
                    data.copy(allowSaveTest = false)
                }
            } else if (doesDevicePowerOn == "No") {
                data.copy(allowSaveTest = true)
            } else {
                data.copy(allowSaveTest = false)
            }
        } else {
            data.copy(allowSaveTest = false)
        }
    }
}
