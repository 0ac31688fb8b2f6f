/*
 * Defines the contract for a settings screen component. Its Model exposes an observable State and
 * a set of event callbacks. The parent supplies a Dependencies output callback, which receives an
 * Output for each navigation request.
 */
package com.ralrovio.checkin.dashboard.settings

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.value.Value

interface AdCentralSettingsComponent {
    val model: Model

    /**
     * Each Output case pairs with one Events method, and the parent decides how to handle each
     * one.
     */
    sealed class Output {
        data object Back : Output()
        data object LogOut : Output()
        data object ChangeStore : Output()
        data object AccountInfo : Output()
        data object StatusAutomation : Output()
        data object PrintingSettings : Output()
        data object TerminalSettings : Output()
    }

    interface Dependencies {
        val output: (Output) -> Unit
    }

    /**
     * The defaults let State() be built before real data exists; the implementation replaces user,
     * store and organization at construction.
     */
    data class State(
        val loading: Boolean = false,
        val user: User = User("", "", "", "", "", "", false, false),
        val store: Store = Store(0, 0, null, null, "", "", null, "", "", null, "", null, null, "", ""),
        val organization: Organization = Organization(0, "", "", null, null, false, true)
    )

    interface Events {
        fun onBack()
        fun onLogOut()
        fun onChangeStore()
        fun onAccountInfo()
        fun onStatusAutomation()
        fun onPrintingSettings()
        fun onTerminalSettings()
    }

    interface Model : Events {
        val state: Value<State>
    }
}
