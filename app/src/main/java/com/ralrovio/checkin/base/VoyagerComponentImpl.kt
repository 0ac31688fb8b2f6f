/*
 * Exposes a Decompose component to Voyager screens through a model object. Each model callback
 * does no work itself: it wraps its argument in the matching Output event and passes it to the
 * output function from the injected dependencies. Context and dependency members are reachable
 * directly through delegation.
 */
package com.ralrovio.checkin.base

import cafe.adriel.voyager.core.screen.Screen

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext

internal class VoyagerComponentImpl(
    context: ComponentContext,
    dependencies: VoyagerComponent.Dependencies
) : VoyagerComponent,
    ComponentContext by context,
    VoyagerComponent.Dependencies by dependencies {

    override val model: VoyagerComponent.Model = object : VoyagerComponent.Model {
        // Read once when the model is built, whereas goToSettings below is fetched again on every
        // access.
        override val rootScreen: Screen = this@VoyagerComponentImpl.rootScreen
        override fun onPop() {
            output.invoke(VoyagerComponent.Output.Pop)
        }

        override fun onLogOut() {
            output.invoke(VoyagerComponent.Output.LogOut)
        }

        override fun onSetLanguage(lang: String) {
            output.invoke(VoyagerComponent.Output.SetLanguage(lang))
        }

        override fun getUserInfo() {
            output.invoke(VoyagerComponent.Output.GetUserInfo)
        }

        override fun onChangeStore() {
            output.invoke(VoyagerComponent.Output.ChangeStore)
        }

        override fun onUpdateStore(store: Store) {
            output.invoke(VoyagerComponent.Output.UpdateStore(store))
        }

        override val goToSettings: VoyagerComponent.GoToSettings
            get() = this@VoyagerComponentImpl.goToSettings

        override fun onReportBug(reason: String) {
            output.invoke(VoyagerComponent.Output.ReportBug(reason))
        }
    }
}
