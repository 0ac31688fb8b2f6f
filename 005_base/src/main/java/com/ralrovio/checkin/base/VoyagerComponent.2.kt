package com.ralrovio.checkin.base

import cafe.adriel.voyager.core.screen.Screen

import com.adcentral.client.model.core.Store
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.logger.Logger

interface VoyagerComponent {
    val model: Model

    val rootScreen: Screen
    val output: (Output) -> Unit
    val goToSettings: GoToSettings

    /**
     * Every action a screen can request. The owner receives these through Dependencies.output.
     */
    sealed interface Output {
        data object Pop : Output
        data object ChangeStore : Output
        data object GetUserInfo : Output
        data object LogOut : Output
        data class ReportBug(val reason: String) : Output
        data class SetLanguage(val lang: String) : Output
        data class UpdateStore(val store: Store) : Output
    }

    data class GoToSettings(
        val whenOpened: () -> Unit,
    )

    interface Model {
        val rootScreen: Screen
        fun onPop()
        fun onLogOut()
        fun onSetLanguage(lang: String)
        fun getUserInfo()
        fun onChangeStore()
        fun onUpdateStore(store: Store)
        fun onReportBug(reason: String)

        val goToSettings: GoToSettings
    }

    /**
     * The member names match VoyagerComponent's own, so the implementation can satisfy them by
     * delegation alone.
     */
    interface Dependencies {
        val rootScreen: Screen
        val goToSettings: GoToSettings
        val output: (Output) -> Unit
    }
}

/**
 * simpleName is non-null for a named interface, so the assertion cannot fail here.
 */
private val logger = Logger(VoyagerComponent::class.simpleName!!)

/**
 * Named like the interface so callers construct it without seeing the internal implementation
 * class.
 */
fun VoyagerComponent(
    context: ComponentContext,
    dependencies: VoyagerComponent.Dependencies,
): VoyagerComponent {
    return VoyagerComponentImpl(
        context = context,
        dependencies = dependencies
    )
}
