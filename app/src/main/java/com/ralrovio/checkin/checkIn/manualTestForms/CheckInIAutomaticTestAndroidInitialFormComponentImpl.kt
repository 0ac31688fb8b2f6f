/*
 * Holds the form's State in one observable value and re-checks whether saving is allowed after
 * every check-in change. Option changes rebuild the accessory list, encode it into the check-in
 * and then go through onFormChange, so validation always runs afterwards. onContinue sends the
 * check-in on to a manual or automatic test depending on the power-on answer. The output callback
 * is called in init, before model is assigned.
 */
package com.ralrovio.checkin.checkIn.manualTestForms

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.server.model.device.DeviceCheckIn

internal class CheckInIAutomaticTestAndroidInitialFormComponentImpl(
    context: ComponentContext,
    private val dependencies: CheckInIAutomaticTestAndroidInitialFormComponent.Dependencies,
) : CheckInIAutomaticTestAndroidInitialFormComponent, ComponentContext by context, CheckInIAutomaticTestAndroidInitialFormComponent.Dependencies by dependencies {

    /**
     * The model exposes this same instance as a read-only Value, so each write here reaches
     * observers.
     */
    private val state = MutableValue(CheckInIAutomaticTestAndroidInitialFormComponent.State())

    /**
     * Each assignment publishes a whole new State, so onOptionChange can emit several intermediate
     * states for one call.
     */
    private var data
        get() = state.value
        set(value) {
            state.value = value
        }

    override val model: CheckInIAutomaticTestAndroidInitialFormComponent.Model

    init {
        // Fires during construction, before the model exists; onBack later sends the matching
        // false.
        dependencies.output(CheckInIAutomaticTestAndroidInitialFormComponent.Output.IsTesting(true))
        model = object : CheckInIAutomaticTestAndroidInitialFormComponent.Model {
            override val state: Value<CheckInIAutomaticTestAndroidInitialFormComponent.State> = this@CheckInIAutomaticTestAndroidInitialFormComponentImpl.state

            override fun onBack() {
                dependencies.output(CheckInIAutomaticTestAndroidInitialFormComponent.Output.IsTesting(false))
                dependencies.output(CheckInIAutomaticTestAndroidInitialFormComponent.Output.Back)
            }

            override fun onFormChange(checkIn: DeviceCheckIn) {
                data = data.copy(checkIn = checkIn)
                validateInitialForm()
            }

            override fun onOptionChange(value: String, isComment: Boolean, options: List<String>) {
                if(isComment) {
                    // A comment entry replaces the whole list with one value instead of toggling
                    // it.
                    data = data.copy(deviceAccessories = listOf(value))
                } else {
                    // Drop accessories that are no longer among the offered options, then toggle the chosen one
                    for (accessory in data.deviceAccessories) {
                        if (!options.contains(accessory)) {
                            data = data.copy(deviceAccessories = data.deviceAccessories.filter { it != accessory })
                        }
                    }
                    // Example: with accessories [A, B], options [A, C] and value C, B is dropped,
                    // then C is added, giving [A, C], which encodes as "A|C|".
                    if (data.deviceAccessories.contains(value)) {
                        data = data.copy(deviceAccessories = data.deviceAccessories.filter { it != value })
                    } else {
                        val list = data.deviceAccessories.toMutableList()
                        list.add(value)
                        data = data.copy(deviceAccessories = list.toList())
                    }
                }
                // Accessories are stored on the check-in as a "|"-terminated list
                var accessoriesString = ""
                for (accessory in data.deviceAccessories) {
                    accessoriesString += "$accessory|"
                }
                // Going through onFormChange rather than setting data directly makes
                // validateInitialForm run again.
                onFormChange(data.checkIn.copy(deviceAccessories = accessoriesString))
            }

            override fun onContinue() {
                val doesDevicePowerOn = data.checkIn.doesDevicePowerOn
                // Only the exact strings "No" and "Yes" lead anywhere; any other value sends
                // nothing. allowSaveTest is not checked here.
                if (doesDevicePowerOn == "No") {
                    dependencies.output(CheckInIAutomaticTestAndroidInitialFormComponent.Output.ManualTest)
                }
                if (doesDevicePowerOn == "Yes") {
                    dependencies.output(CheckInIAutomaticTestAndroidInitialFormComponent.Output.AutomaticTest(data.checkIn))
                }
            }
        }
    }
    /**
     * Sets allowSaveTest from the check-in. A "Yes" needs a non-empty issues list, non-null
     * answers for repair history, liquid contact and factory reset, and a non-empty password. A
     * "No" is enough by itself, and any other or empty answer disables saving.
     */
    private fun validateInitialForm() {
        val wasDevicePreviouslyRepaired = data.checkIn.wasDevicePreviouslyRepaired
        val wasDeviceInContactWithLiquids = data.checkIn.wasDeviceInContactWithLiquids
        val canFactoryReset = data.checkIn.canFactoryReset
        if (data.checkIn.doesDevicePowerOn.isNotEmpty()) {
            val doesDevicePowerOn = data.checkIn.doesDevicePowerOn
            if (doesDevicePowerOn == "Yes") {
                data = when {
                    data.checkIn.issuesList.isNotEmpty() && wasDevicePreviouslyRepaired != null && wasDeviceInContactWithLiquids != null &&
                            canFactoryReset != null && data.checkIn.devicePassword.isNotEmpty() -> data.copy(allowSaveTest = true)

                    else -> data.copy(allowSaveTest = false)
                }
            } else {
                data = when (doesDevicePowerOn) {
                    "No" -> data.copy(allowSaveTest = true)
                    else -> data.copy(allowSaveTest = false)
                }
            }
        } else {
            data = data.copy(allowSaveTest = false)
        }
    }
}
