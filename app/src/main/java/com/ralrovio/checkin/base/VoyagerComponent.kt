/*
 * Defines the contract of a Voyager-hosted component. Its model exposes a root screen, settings
 * navigation and event handlers. Output lists the results sent to the parent, with one case for
 * each handler in Events. The factory wraps a Decompose ComponentContext and the dependencies in
 * VoyagerComponentImpl.
 */
package com.ralrovio.checkin.base

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

/**
 * This interface handles information for all Voyager Components.
 */

interface VoyagerComponent {
    val model: Model

    /**
     * Model extends Events, so one object both exposes the screen state and receives user actions.
     */
    interface Model: Events {
        val rootScreen: Screen
        val goToSettings: GoToSettings
    }

    sealed class Output {
        data object Pop: Output()
        data object LogOut: Output()
        data class SetLanguage(val lang: String): Output()
        data object GetUserInfo: Output()
        data object ChangeStore: Output()
        data class UpdateStore(val store: Store): Output()
        data class ReportBug(val reason: String): Output()
    }

    interface Events {
        fun onPop()
        fun onLogOut()
        fun onSetLanguage(lang: String)
        fun getUserInfo()
        fun onChangeStore()
        fun onUpdateStore(store: Store)
        fun onReportBug(reason: String)
    }

    interface Dependencies {
        val rootScreen: Screen
        val goToSettings: GoToSettings
        /**
         * Receives each Output value meant for the parent.
         */
        val output: (output: Output) -> Unit
    }

    interface GoToSettings {
        @get:Composable
        val pushChangeStore: () -> Unit
        @get:Composable
        val pushStatusSettings: () -> Unit
        @get:Composable
        val pushAccountSettings: () -> Unit
        @get:Composable
        val pushPrintingSettings: () -> Unit
        @get:Composable
        val pushTerminalSettings: () -> Unit
    }
}

/**
 * simpleName!! would throw if the class had no simple name. A named interface always has one.
 */
private val logger = Logger(VoyagerComponent::class.simpleName!!)

/**
 * The factory has the interface's name, so callers build the component as if calling a
 * constructor.
 */
fun VoyagerComponent(
    componentContext: ComponentContext,
    dependencies: VoyagerComponent.Dependencies,
): VoyagerComponent {
    return VoyagerComponentImpl(
        context = componentContext,
        dependencies = dependencies
    )
}
