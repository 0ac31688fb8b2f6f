/*
 * Opens each dashboard settings screen (status, account, printing, terminal) and forwards the
 * store-change action. Each composable getter reads the navigator, the session's store, user and
 * organization, the callbacks and the repositories from composition locals. It returns a
 * remembered lambda that passes all of them to the matching push function. That function creates a
 * NotificationHostState, pushes a screen through pushDecompose that builds the settings component
 * with a dependencies object, and draws the screen's composable with a notification overlay in the
 * top-right corner. The getters must be read during composition, but the lambdas they return can
 * be called later, for example from a click handler.
 */
package com.ralrovio.checkin.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.base.LocalChangeStore
import com.ralrovio.checkin.base.LocalGetUserInfo
import com.ralrovio.checkin.base.LocalLogOut
import com.ralrovio.checkin.base.LocalOrganization
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalPusherRepository
import com.ralrovio.checkin.base.LocalSetLanguage
import com.ralrovio.checkin.base.LocalStore
import com.ralrovio.checkin.base.LocalUser
import com.ralrovio.checkin.base.LocalUserRepository
import com.ralrovio.checkin.base.LocalUtilRepository
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.pushDecompose
import com.ralrovio.checkin.base.uiControls.NotificationHostState
import com.ralrovio.checkin.base.uiControls.NotificationUI
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComponent
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComposable
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComposable
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComposable
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComposable
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository

/**
 * The singleton holds no state of its own, so every value a screen needs comes from composition
 * locals in the getters or from the parameters of the push functions.
 */
internal object VoyagerGoToSettings : VoyagerComponent.GoToSettings {

    /**
     * Only invokes the given callback; it pushes no screen and creates no notification host,
     * unlike the other push functions.
     */
    internal fun pushChangeStore(
        changeStore: () -> Unit,
    ) {
        changeStore()
    }

    /**
     * The getter runs as a composable on every read, so each read looks up the composition locals
     * again; remember keeps the same lambda instance across recompositions until one of its keys
     * changes.
     */
    override val pushStatusSettings: (() -> Unit)
        @Composable
        get() {
            // The first eight values use currentOrThrow, so reading this getter fails if an
            // ancestor has not provided any one of them.
            val navigator = LocalNavigator.currentOrThrow
            val store = LocalStore.currentOrThrow
            val user = LocalUser.currentOrThrow
            val organization = LocalOrganization.currentOrThrow
            val getUserInfo = LocalGetUserInfo.currentOrThrow
            val logout = LocalLogOut.currentOrThrow
            val setLanguage = LocalSetLanguage.currentOrThrow
            val changeStore = LocalChangeStore.currentOrThrow
            // The repositories are read with current instead of currentOrThrow, so a missing
            // provider does not cause a throw at this line.
            val checkInRepository = LocalCheckInRepository.current
            val utilRepository = LocalUtilRepository.current
            val userRepository = LocalUserRepository.current
            val organizationRepository = LocalOrganizationRepository.current
            val pusherRepository = LocalPusherRepository.current
            // All thirteen captured values are listed as keys, so a new lambda is built when any
            // of them changes; if a key were dropped, the lambda would keep pushing screens with
            // the older value it captured.
            return remember(
                store, user, organization,
                navigator, logout,
                checkInRepository, utilRepository, userRepository,
                organizationRepository,
                pusherRepository,
                getUserInfo, setLanguage, changeStore
            ) {
                { pushStatusSettings(
                    store, user, organization,
                    navigator, logout,
                    checkInRepository, utilRepository,
                    userRepository, organizationRepository,
                    pusherRepository,
                    getUserInfo, setLanguage, changeStore
                ) }
            }
        }

    /**
     * Takes everything as plain parameters, so it can also be called outside composition once the
     * values are at hand.
     */
    internal fun pushStatusSettings(
        store: Store, user: User, organization: Organization,
        navigator: Navigator, logout: () -> Unit,
        checkInRepository: CheckInRepository, utilRepository: UtilRepository,
        userRepository: UserRepository, organizationRepository: OrganizationRepository,
        pusherRepository: PusherRepository,
        getUserInfo: () -> Unit, setLanguage: (String) -> Unit, changeStore: () -> Unit
    ){
        // The host is created once per push, outside getComponent, so the component's dependencies
        // and the NotificationUI below share the same instance; notifications from one screen's
        // component show only on that screen.
        val notificationHostState = NotificationHostState()

        // The componentContext given to getComponent is passed twice, as the component's own
        // context and inside the dependencies, so both sides use the same screen's context.
        navigator.pushDecompose(getComponent = { componentContext ->
            StatusSettingsComponent(
                user, store, organization, 0,
                context = componentContext,
                dependencies = StatusSettingsDependencies(
                    navigator = navigator, context = componentContext, logout = logout,
                    store = store, user = user, organization = organization,
                    checkInRepository = checkInRepository, utilRepository = utilRepository, userRepository = userRepository,
                    organizationRepository = organizationRepository,
                    pusherRepository = pusherRepository,
                    getUserInfo = getUserInfo, setLanguage = setLanguage, changeStore = changeStore,
                    notificationHostState = notificationHostState
                )
            )
        }, content = {
            Box{
                // In a Box, children are drawn in order, so the notification overlay placed after
                // the screen content sits on top of it, pinned to TopEnd with 100 dp top and 26 dp
                // end padding.
                StatusSettingsComposable(model = it.model)
                NotificationUI(
                    hostState = notificationHostState,
                    modifier = Modifier
                        .align(alignment = Alignment.TopEnd)
                        .padding(top = 100.dp, end = 26.dp)
                )
            }
        })
    }

    /**
     * Same lookup and remember keys as the status getter; the difference is that the lambda always
     * opens the account screen with selectAccountInfo set to false.
     */
    override val pushAccountSettings: (() -> Unit)
        @Composable
        get() {
            val navigator = LocalNavigator.currentOrThrow
            val store = LocalStore.currentOrThrow
            val user = LocalUser.currentOrThrow
            val organization = LocalOrganization.currentOrThrow
            val getUserInfo = LocalGetUserInfo.currentOrThrow
            val logout = LocalLogOut.currentOrThrow
            val setLanguage = LocalSetLanguage.currentOrThrow
            val changeStore = LocalChangeStore.currentOrThrow
            val checkInRepository = LocalCheckInRepository.current
            val utilRepository = LocalUtilRepository.current
            val userRepository = LocalUserRepository.current
            val organizationRepository = LocalOrganizationRepository.current
            val pusherRepository = LocalPusherRepository.current
            return remember(
                store, user, organization,
                navigator, logout,
                checkInRepository, utilRepository, userRepository,
                organizationRepository,
                pusherRepository,
                getUserInfo, setLanguage, changeStore
            ) {
                { pushAccountSettings(
                    store, user, organization,
                    navigator, logout,
                    checkInRepository, utilRepository,
                    userRepository, organizationRepository,
                    pusherRepository,
                    getUserInfo, setLanguage, selectAccountInfo = false,
                    changeStore = changeStore
                ) }
            }
        }

    /**
     * selectAccountInfo goes only to the composable, not to the component, so it affects what the
     * screen shows and not the component's state.
     */
    internal fun pushAccountSettings(
        store: Store, user: User, organization: Organization,
        navigator: Navigator, logout: () -> Unit,
        checkInRepository: CheckInRepository, utilRepository: UtilRepository,
        userRepository: UserRepository, organizationRepository: OrganizationRepository,
        pusherRepository: PusherRepository,
        getUserInfo: () -> Unit, setLanguage: (String) -> Unit, selectAccountInfo: Boolean,
        changeStore: () -> Unit
    ){
        // A new host for each push, shared between AccountSettingsDependencies and the overlay, as
        // in the other screens.
        val notificationHostState = NotificationHostState()

        // The component gets a copy of the store whose locale comes from utilRepository's language
        // settings, read when getComponent runs, but the dependencies get the unchanged store.
        // Code that uses dependencies.store therefore sees the store's own locale. setLanguage is
        // passed to the dependencies and also to the component directly.
        navigator.pushDecompose(getComponent = { componentContext ->
            AccountInfoSettingsComponent(
                // the store is shown with the locale from the current language settings
                user, store.copy(locale = utilRepository.getLanguageSettings().locale), organization,
                context = componentContext,
                dependencies = AccountSettingsDependencies(
                    userRepository = userRepository,
                    organizationRepository = organizationRepository,
                    pusherRepository = pusherRepository,
                    store = store,
                    context = componentContext,
                    getUserInfo = getUserInfo,
                    logout = logout, navigator = navigator, user = user, organization = organization,
                    checkInRepository = checkInRepository, utilRepository = utilRepository,
                    setLanguage = setLanguage, changeStore = changeStore,
                    notificationHostState = notificationHostState
                ),
                setLanguage = setLanguage
            )
        }, content = {
            Box {
                // it.model is the pushed AccountInfoSettingsComponent's model, so the composable's
                // type must match the component built in getComponent.
                AccountInfoSettingsComposable(
                    model = it.model,
                    selectAccountInfo = selectAccountInfo
                )
                // The overlay uses the same placement as the other settings screens, drawn over
                // the account content.
                NotificationUI(
                    hostState = notificationHostState,
                    modifier = Modifier
                        .align(alignment = Alignment.TopEnd)
                        .padding(top = 100.dp, end = 26.dp)
                )
            }
        })
    }

    /**
     * Same composition-local reads and the same thirteen remember keys as the other screen
     * getters, forwarding to pushPrintingSettings.
     */
    override val pushPrintingSettings: (() -> Unit)
        @Composable
        get() {
            val navigator = LocalNavigator.currentOrThrow
            val store = LocalStore.currentOrThrow
            val user = LocalUser.currentOrThrow
            val organization = LocalOrganization.currentOrThrow
            val getUserInfo = LocalGetUserInfo.currentOrThrow
            val logout = LocalLogOut.currentOrThrow
            val setLanguage = LocalSetLanguage.currentOrThrow
            val changeStore = LocalChangeStore.currentOrThrow
            val checkInRepository = LocalCheckInRepository.current
            val utilRepository = LocalUtilRepository.current
            val userRepository = LocalUserRepository.current
            val organizationRepository = LocalOrganizationRepository.current
            val pusherRepository = LocalPusherRepository.current
            return remember(
                store, user, organization,
                navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository,
                pusherRepository,
                getUserInfo, setLanguage, changeStore
            ) {
                { pushPrintingSettings(
                    store, user, organization,
                    navigator, logout,
                    checkInRepository, utilRepository,
                    userRepository, organizationRepository,
                    pusherRepository,
                    getUserInfo, setLanguage, changeStore)
                }
            }
        }

    /**
     * Its parameter list matches the status and terminal push functions, so the getters differ
     * only in the function they call.
     */
    internal fun pushPrintingSettings(
        store: Store, user: User, organization: Organization,
        navigator: Navigator, logout: () -> Unit,
        checkInRepository: CheckInRepository, utilRepository: UtilRepository,
        userRepository: UserRepository, organizationRepository: OrganizationRepository,
        pusherRepository: PusherRepository,
        getUserInfo: () -> Unit, setLanguage: (String) -> Unit, changeStore: () -> Unit
    ){
        // Created before the push so the same instance reaches PrintingSettingsDependencies and
        // the NotificationUI.
        val notificationHostState = NotificationHostState()

        // PrintingSettingsDependencies is built with named arguments, so the order of its
        // constructor parameters does not matter here.
        navigator.pushDecompose(getComponent = { componentContext ->
            PrintSettingsComponent(user, store, organization,
                context = componentContext,
                dependencies = PrintingSettingsDependencies(
                    checkInRepository = checkInRepository, utilRepository = utilRepository,
                    organizationRepository = organizationRepository, navigator = navigator,
                    logout = logout, context = componentContext, store = store,
                    user = user, organization = organization, userRepository = userRepository,
                    pusherRepository = pusherRepository, getUserInfo = getUserInfo, setLanguage = setLanguage,
                    changeStore = changeStore, notificationHostState = notificationHostState
                )
            )
        }, content = {
            Box {
                // The model comes from the PrintSettingsComponent built above, passed
                // positionally.
                PrintSettingsComposable(it.model)
                NotificationUI(
                    hostState = notificationHostState,
                    modifier = Modifier
                        .align(alignment = Alignment.TopEnd)
                        .padding(top = 100.dp, end = 26.dp)
                )
            }
        })
    }

    /**
     * Reads the same locals and keys as the other screen getters, so a missing store, user,
     * organization, navigator or callback makes it throw in the same way.
     */
    override val pushTerminalSettings: (() -> Unit)
        @Composable
        get() {
            // The navigator from LocalNavigator is the one the terminal screen is pushed onto, so
            // the screen lands on the stack of the nearest enclosing Voyager navigator.
            val navigator = LocalNavigator.currentOrThrow
            val store = LocalStore.currentOrThrow
            val user = LocalUser.currentOrThrow
            val organization = LocalOrganization.currentOrThrow
            val getUserInfo = LocalGetUserInfo.currentOrThrow
            val logout = LocalLogOut.currentOrThrow
            val setLanguage = LocalSetLanguage.currentOrThrow
            val changeStore = LocalChangeStore.currentOrThrow
            val checkInRepository = LocalCheckInRepository.current
            val utilRepository = LocalUtilRepository.current
            val userRepository = LocalUserRepository.current
            val organizationRepository = LocalOrganizationRepository.current
            val pusherRepository = LocalPusherRepository.current
            return remember(
                store, user, organization,
                navigator, logout,
                checkInRepository, utilRepository, userRepository, organizationRepository,
                pusherRepository,
                getUserInfo, setLanguage, changeStore
            ) {
                {
                    // The lambda captures the values read in this composition and passes them on
                    // unchanged when it is called.
                    pushTerminalSettings(
                        store, user, organization,
                        navigator, logout,
                        checkInRepository, utilRepository,
                        userRepository, organizationRepository,
                        pusherRepository,
                        getUserInfo, setLanguage, changeStore)
                }
            }
        }

    /**
     * Same parameters as pushPrintingSettings; only the component, dependencies and composable
     * differ.
     */
    internal fun pushTerminalSettings(
        store: Store, user: User, organization: Organization,
        navigator: Navigator, logout: () -> Unit,
        checkInRepository: CheckInRepository, utilRepository: UtilRepository,
        userRepository: UserRepository, organizationRepository: OrganizationRepository,
        pusherRepository: PusherRepository,
        getUserInfo: () -> Unit, setLanguage: (String) -> Unit, changeStore: () -> Unit
    ){
        // One host per push, shared by TerminalSettingsDependencies and the overlay.
        val notificationHostState = NotificationHostState()

        // TerminalSettingsDependencies gets positional arguments, so their order must follow its
        // constructor. logout, getUserInfo and changeStore are all () -> Unit, so a mismatch among
        // them would still compile and call the wrong action.
        navigator.pushDecompose(getComponent = { componentContext ->
            TerminalSettingsComponent(user, store, organization,
                context = componentContext,
                dependencies = TerminalSettingsDependencies(
                    checkInRepository, navigator, logout, componentContext,
                    store, user, organization, utilRepository, userRepository, organizationRepository,
                    pusherRepository,
                    getUserInfo, setLanguage, changeStore, notificationHostState
                )
            )
        }, content = {
            Box {
                // The model comes from the TerminalSettingsComponent created in getComponent.
                TerminalSettingsComposable(it.model)
                NotificationUI(
                    hostState = notificationHostState,
                    modifier = Modifier
                        .align(alignment = Alignment.TopEnd)
                        .padding(top = 100.dp, end = 26.dp)
                )
            }
        })
    }

    /**
     * Unlike the screen getters, this one reads only LocalChangeStore and is keyed on that
     * callback alone, so it needs no navigator or session values to be provided.
     */
    override val pushChangeStore: (() -> Unit)
        @Composable
        get() {
            val changeStore = LocalChangeStore.currentOrThrow
            return remember(changeStore) {
                { pushChangeStore(changeStore = changeStore) }
            }
        }
}
