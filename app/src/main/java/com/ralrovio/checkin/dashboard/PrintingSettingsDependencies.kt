/*
 * Turns each output of the printing settings screen into an app action: a pop of the Voyager
 * navigator, a logout, a warning or success notification, or a push of another settings screen.
 * The constructor gathers the repositories, callbacks, navigator and current user, organization
 * and store, and the output lambda reuses them for each push. Nothing is written back, so every
 * push from this instance uses the store it was built with.
 */
package com.ralrovio.checkin.dashboard

import cafe.adriel.voyager.navigator.Navigator
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

/**
 * Only checkInRepository, utilRepository and organizationRepository are exposed as overridden
 * properties. The other parameters, store included, are plain constructor parameters that only the
 * output lambda captures, so a store change made elsewhere does not reach this instance.
 */
class PrintingSettingsDependencies(
    override val checkInRepository: CheckInRepository,
    override val utilRepository: UtilRepository,
    override val organizationRepository: OrganizationRepository,
    navigator: Navigator,
    logout: () -> Unit,
    context: ComponentContext,
    store:Store,
    user: User,
    organization: Organization,
    userRepository: UserRepository,
    pusherRepository: PusherRepository,
    getUserInfo:() -> Unit,
    setLanguage:(String) -> Unit,
    changeStore:() -> Unit,
    notificationHostState: NotificationHostState
    ) : PrintSettingsComponent.Dependencies {

    /**
     * The print settings component calls this for each output. It has no Error branch, unlike the
     * account screen; the only notifications it shows are Warning and Success.
     */
    override val output: (PrintSettingsComponent.Output) -> Unit = { output: PrintSettingsComponent.Output ->
        when (output) {
            is PrintSettingsComponent.Output.Back -> {
                navigator.pop()
            }
            is PrintSettingsComponent.Output.LogOut -> {
                logout()
            }
            is PrintSettingsComponent.Output.Warning -> {
                // The two notification branches differ only in their NotificationType; both read
                // output.title and output.message.
                context.resumePauseLaunch {
                    notificationHostState.showNotification(output.title, output.message, NotificationType.WARNING)
                }
            }
            is PrintSettingsComponent.Output.Success -> {
                context.resumePauseLaunch {
                    notificationHostState.showNotification(output.title, output.message, NotificationType.SUCCESS)
                }
            }
            is PrintSettingsComponent.Output.AccountInfo -> {
                // As on the account screen, pushAccountSettings gets false as its extra Boolean
                // argument.
                VoyagerGoToSettings.pushAccountSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage,false, changeStore)
            }

            is PrintSettingsComponent.Output.StatusAutomation -> {
                VoyagerGoToSettings.pushStatusSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage, changeStore)
            }
            is PrintSettingsComponent.Output.PrintingSettings -> {
                // A PrintingSettings output pushes another printing settings screen on top of this
                // one, built with the same captured arguments.
                VoyagerGoToSettings.pushPrintingSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage, changeStore)
            }
            is PrintSettingsComponent.Output.ChangeStore -> {
                // pushChangeStore gets only the changeStore callback and none of the captured
                // screen state.
                VoyagerGoToSettings.pushChangeStore(changeStore)
            }
            is PrintSettingsComponent.Output.TerminalSettings -> {
                // Apart from the helper it calls, this uses the same argument order as the status
                // and printing pushes above.
                VoyagerGoToSettings.pushTerminalSettings(store,user,organization,navigator,logout,checkInRepository, utilRepository, userRepository, organizationRepository, pusherRepository, getUserInfo, setLanguage, changeStore)
            }
        }
    }
}
