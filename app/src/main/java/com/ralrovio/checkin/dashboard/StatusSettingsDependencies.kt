/*
 * Turns the status settings screen's output events into app actions. Back pops the navigator, and
 * Error and Success are shown as notifications through the shared host state. LogOut calls the
 * supplied logout callback, and the remaining outputs push another settings screen through
 * VoyagerGoToSettings. Every push hands on the same store, user, organization, navigator,
 * callbacks and repositories that built this object, so each screen opened from here gets the same
 * values to build its own next screen.
 */
package com.ralrovio.checkin.dashboard

import cafe.adriel.voyager.navigator.Navigator

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

/**
 * Only checkInRepository is exposed as a property. The other constructor parameters stay alive
 * only because the output lambda captures them, so a new branch that needs another value means
 * adding that value to this constructor.
 */
internal class StatusSettingsDependencies(
    navigator: Navigator,
    context: ComponentContext,
    logout: () -> Unit,
    store: Store,
    user: User,
    organization: Organization,
    override val checkInRepository: CheckInRepository,
    utilRepository: UtilRepository,
    userRepository: UserRepository,
    organizationRepository: OrganizationRepository,
    pusherRepository: PusherRepository,
    getUserInfo: () -> Unit,
    setLanguage: (String) -> Unit,
    changeStore: () -> Unit,
    notificationHostState: NotificationHostState
) : StatusSettingsComponent.Dependencies {
    /**
     * The notification branches wrap their calls in context.resumePauseLaunch because the show
     * helpers are suspend functions and this callback is a plain function. The navigation and
     * logout branches run directly inside the callback.
     */
    override val output: (StatusSettingsComponent.Output) -> Unit = {
        when (it) {
            is StatusSettingsComponent.Output.Back -> navigator.pop()
            is StatusSettingsComponent.Output.Error -> context.resumePauseLaunch { showStatusErrorNotification(notificationHostState, it) }
            is StatusSettingsComponent.Output.Success -> context.resumePauseLaunch { showStatusSuccessNotification(notificationHostState, it) }
            // LogOut is matched without is, so it is compared as a single value rather than by
            // type. Below it, AccountInfo and GoToAccountDetails open the same account screen and
            // differ only in the flag. AccountInfo always passes false, while GoToAccountDetails
            // forwards its own selectAccountInfo. ChangeStore needs nothing but the changeStore
            // callback.
            StatusSettingsComponent.Output.LogOut -> logout()
            is StatusSettingsComponent.Output.AccountInfo -> VoyagerGoToSettings.pushAccountSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, false, changeStore
            )
            is StatusSettingsComponent.Output.GoToAccountDetails -> VoyagerGoToSettings.pushAccountSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, it.selectAccountInfo, changeStore
            )
            is StatusSettingsComponent.Output.PrintingSettings -> VoyagerGoToSettings.pushPrintingSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, changeStore
            )
            is StatusSettingsComponent.Output.ChangeStore -> VoyagerGoToSettings.pushChangeStore(changeStore)
            is StatusSettingsComponent.Output.StatusAutomation -> VoyagerGoToSettings.pushStatusSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, changeStore
            )
            is StatusSettingsComponent.Output.TerminalSettings -> VoyagerGoToSettings.pushTerminalSettings(
                store, user, organization, navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository,
                getUserInfo, setLanguage, changeStore
            )
        }
    }
}
