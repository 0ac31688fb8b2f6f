/*
 * Turns the terminal settings screen's output events into app actions. Back pops the navigator,
 * LogOut runs the supplied logout callback and Success is shown as a success notification. The
 * other outputs push a settings screen through VoyagerGoToSettings, handing on the same store,
 * user, organization, navigator, callbacks and repositories this object was given. It follows the
 * shape of StatusSettingsDependencies, but uses its own output type and the terminal notification
 * helper.
 */
package com.ralrovio.checkin.dashboard

import cafe.adriel.voyager.navigator.Navigator

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

/**
 * This constructor takes checkInRepository first and logout before context, an order different
 * from StatusSettingsDependencies, so positional argument lists cannot be copied between the two.
 * Only checkInRepository is a property; the other parameters live on through the output lambda's
 * closure.
 */
internal class TerminalSettingsDependencies(
    override val checkInRepository: CheckInRepository,
    navigator: Navigator,
    logout: () -> Unit,
    context: ComponentContext,
    store: Store,
    user: User,
    organization: Organization,
    utilRepository: UtilRepository,
    userRepository: UserRepository,
    organizationRepository: OrganizationRepository,
    pusherRepository: PusherRepository,
    getUserInfo: () -> Unit,
    setLanguage: (String) -> Unit,
    changeStore: () -> Unit,
    notificationHostState: NotificationHostState
) : TerminalSettingsComponent.Dependencies {
    /**
     * Success goes through context.resumePauseLaunch because showTerminalSuccessNotification is a
     * suspend function, while every other branch runs directly inside the callback. AccountInfo
     * always opens the account screen with the flag set to false, and ChangeStore passes only the
     * changeStore callback.
     */
    override val output: (TerminalSettingsComponent.Output) -> Unit = {
        when (it) {
            is TerminalSettingsComponent.Output.Back -> navigator.pop()
            is TerminalSettingsComponent.Output.LogOut -> logout()
            is TerminalSettingsComponent.Output.Success -> context.resumePauseLaunch { showTerminalSuccessNotification(notificationHostState, it) }
            is TerminalSettingsComponent.Output.AccountInfo -> VoyagerGoToSettings.pushAccountSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, false, changeStore
            )
            is TerminalSettingsComponent.Output.StatusAutomation -> VoyagerGoToSettings.pushStatusSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, changeStore
            )
            is TerminalSettingsComponent.Output.PrintingSettings -> VoyagerGoToSettings.pushPrintingSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, changeStore
            )
            is TerminalSettingsComponent.Output.ChangeStore -> VoyagerGoToSettings.pushChangeStore(changeStore)
            is TerminalSettingsComponent.Output.TerminalSettings -> VoyagerGoToSettings.pushTerminalSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, changeStore
            )
        }
    }
}
