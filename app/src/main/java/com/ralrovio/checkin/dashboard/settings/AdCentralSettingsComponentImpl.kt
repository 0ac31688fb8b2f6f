/*
 * Implements the settings component by keeping one State in a MutableValue, seeded from the
 * constructor's user, store and organization. Each UI event is forwarded to the parent as the
 * matching Output. ComponentContext and Dependencies are delegated, so output is called as a
 * member. The model exposes the same state instance, so its observers see every write made through
 * data.
 */
package com.ralrovio.checkin.dashboard.settings

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value

internal class AdCentralSettingsComponentImpl(
    user: User,
    store: Store,
    organization: Organization,
    context: ComponentContext,
    dependencies: AdCentralSettingsComponent.Dependencies
) : AdCentralSettingsComponent, ComponentContext by context, AdCentralSettingsComponent.Dependencies by dependencies {

    private val state = MutableValue(AdCentralSettingsComponent.State())
    /**
     * Read/write view over state.value; assigning a copy here publishes it to subscribers of
     * model.state.
     */
    private var data: AdCentralSettingsComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    /**
     * This must come after the state declaration, because property initializers and init blocks
     * run in source order and data reads state.
     */
    init {
        data = data.copy(loading = false, user = user, store = store, organization = organization)
    }

    override val model: AdCentralSettingsComponent.Model = object : AdCentralSettingsComponent.Model {

        // Exposed as a read-only Value so the UI can observe but not write; writes go through
        // data.
        override val state: Value<AdCentralSettingsComponent.State> = this@AdCentralSettingsComponentImpl.state

        override fun onBack() {
            output(AdCentralSettingsComponent.Output.Back)
        }

        override fun onLogOut() {
            output(AdCentralSettingsComponent.Output.LogOut)
        }

        override fun onChangeStore() {
            output(AdCentralSettingsComponent.Output.ChangeStore)
        }

        override fun onAccountInfo() {
            output(AdCentralSettingsComponent.Output.AccountInfo)
        }

        override fun onStatusAutomation() {
            output(AdCentralSettingsComponent.Output.StatusAutomation)
        }

        override fun onPrintingSettings() {
            output(AdCentralSettingsComponent.Output.PrintingSettings)
        }

        override fun onTerminalSettings() {
            output(AdCentralSettingsComponent.Output.TerminalSettings)
        }
    }
}
