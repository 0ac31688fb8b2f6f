/*
 * Turns each output of the account-info settings screen into an app action: a notification, a call
 * to a parent callback, a pop of the Voyager navigator, or a push of another settings screen. The
 * constructor takes the repositories, callbacks, navigator and current user, organization and
 * store, and the output lambda reuses them for each push. The store is the only state that
 * changes: a Success output replaces it, so every later push from this instance uses the new
 * store.
 */
package com.ralrovio.checkin.dashboard

import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComponent
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

/**
 * Only the three repositories are exposed as overridden properties; every other constructor
 * parameter is kept alive only because the output lambda captures it. The store is a private var
 * so that Success can replace it.
 */
class AccountSettingsDependencies(
    override val userRepository: UserRepository,
    override val organizationRepository: OrganizationRepository,
    override val pusherRepository: PusherRepository,
    private var store:Store,
    context: ComponentContext,
    getUserInfo:() -> Unit,
    logout: () -> Unit,
    navigator: Navigator,
    user:User,
    organization: Organization,
    checkInRepository: CheckInRepository,
    utilRepository: UtilRepository,
    setLanguage:(String) -> Unit,
    changeStore:() -> Unit,
    notificationHostState: NotificationHostState
) : AccountInfoSettingsComponent.Dependencies {
    /**
     * The component calls this for each output, and the when picks the action by output type.
     */
    override val output: (AccountInfoSettingsComponent.Output) -> Unit = { output: AccountInfoSettingsComponent.Output ->
        when (output) {
            is AccountInfoSettingsComponent.Output.Success -> {
                // This must come before any later push, because the push branches read this field
                // rather than the constructor value. For example, after a Success carrying a new
                // store, a StatusAutomation output opens that screen with the new store.
                store = output.store
                // Only the notification goes inside resumePauseLaunch. getUserInfo below is called
                // right after the block is launched and does not wait for it.
                context.resumePauseLaunch {
                    notificationHostState.showNotification(output.title, output.response, NotificationType.SUCCESS)
                }
                getUserInfo()
            }
            is AccountInfoSettingsComponent.Output.Error -> {
                context.resumePauseLaunch {
                    notificationHostState.showNotification(output.title, output.message, NotificationType.ERROR)
                }
            }
            AccountInfoSettingsComponent.Output.LogOut -> {
                logout()
            }
            AccountInfoSettingsComponent.Output.Back -> {
                navigator.pop()
            }
            is AccountInfoSettingsComponent.Output.AccountInfo -> {
                // Unlike the other push helpers, pushAccountSettings takes an extra Boolean, which
                // is passed here as false.
                VoyagerGoToSettings.pushAccountSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage,false, changeStore)
            }

            is AccountInfoSettingsComponent.Output.StatusAutomation -> {
                VoyagerGoToSettings.pushStatusSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage, changeStore)
            }
            is AccountInfoSettingsComponent.Output.PrintingSettings -> {
                VoyagerGoToSettings.pushPrintingSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage, changeStore)
            }
            is AccountInfoSettingsComponent.Output.ChangeStore -> {
                // pushChangeStore gets only the changeStore callback, not the navigator, store or
                // repositories.
                VoyagerGoToSettings.pushChangeStore(changeStore)
            }
            is AccountInfoSettingsComponent.Output.TerminalSettings -> {
                VoyagerGoToSettings.pushTerminalSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage, changeStore)
            }
        }
    }
}
