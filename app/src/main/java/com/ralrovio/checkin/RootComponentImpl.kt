/*
 * Hosts the app's root navigation as a Decompose child stack that always holds exactly one screen,
 * starting on Login or, when configured, on a stand-alone device screen. resolveChild turns each
 * Screen configuration into a child component and its composable content, passing this class's
 * repositories into each child's Dependencies. Child outputs call back into this class, which
 * records user, organization, stores and notifications in a shared MutableValue state and swaps
 * the whole stack with navigation.navigate. Auth state emissions collected in init also reset the
 * stack to Login. The model hands the state and stack to the UI, together with sign-out,
 * notification clearing and language changes.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import com.adcentral.localization.MR
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.RootComponent.Screen
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.organization.StoreSelectorComponent
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.client.manager.AuthState
import com.ralrovio.checkin.dashboard.DashboardComponent
import com.ralrovio.checkin.dashboard.dashboardComposable
import com.ralrovio.checkin.device.RootDeviceComponent
import com.ralrovio.checkin.device.RootDeviceComposable
import com.ralrovio.checkin.login.LoginComponent
import com.ralrovio.checkin.login.LoginComposable
import com.ralrovio.checkin.login.views.EmailNotMigratedComponent
import com.ralrovio.checkin.login.views.EmailNotMigratedComposable
import com.ralrovio.checkin.model.Language
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.user.UserReady
import io.sentry.Sentry
import com.ralrovio.checkin.base.organization.StoreSelectorComposable

/**
 * Delegating to the context and dependencies lets the body use repositories such as authRepository
 * as if they were its own members. setLanguage is called once in init with the stored locale and
 * again on every onSetLanguage.
 */
internal class RootComponentImpl(
    context: ComponentContext,
    dependencies: RootComponent.Dependencies,
    appVersion: String,
    setLanguage: (String) -> Unit
) : RootComponent,
    ComponentContext by context,
    RootComponent.Dependencies by dependencies {

    /**
     * Holds the State that the UI observes through model.state.
     */
    private val state = MutableValue(RootComponent.State())
    /**
     * Shorthand for state.value. Each assignment replaces the whole State, so writers use copy()
     * to keep the other fields, and each write is one emission to observers.
     */
    private var data: RootComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }
    /**
     * Drives router. Every navigate call in this class returns a one-element list, so the stack
     * never holds a previous screen to go back to.
     */
    private val navigation = StackNavigation<Screen>()

    /** `-Dcheckin.screen=device` (or CHECKIN_SCREEN=device) starts on the stand-alone device diagnostic screen, which needs no sign-in. */
    private val deviceScreenOnly = (System.getProperty("checkin.screen") ?: System.getenv("CHECKIN_SCREEN")) == "device"

    /**
     * The key names this stack inside the component context. resolveChild runs for each
     * configuration that needs a new child instance.
     */
    private val router = childStack(
        source = navigation,
        initialStack = {
            listOf(
                if (deviceScreenOnly) Screen.Device else Screen.Login
            )
        },
        key = "DefaultChildStack",
        handleBackButton = true,
        childFactory = ::resolveChild
    )

    init {
        // The stored language is applied before any child is created, so the first screen renders
        // in that locale.
        val language = utilRepository.getLanguageSettings()
        setLanguage(language.locale)
        // The version is copied into State here so the Dashboard branch can pass data.appVersion
        // to its component.
        data = data.copy(appVersion = appVersion)
        resumePauseLaunch {
            // Starts as null, so the first emission is compared against "no previous state".
            var lastLoginStatus: AuthState? = null
            authRepository.authStateChangedFlow.collect { authState ->
                onAuthStateChange(authState, lastLoginStatus)
                lastLoginStatus = authState
            }
        }
    }

    override val model: RootComponent.Model = object : RootComponent.Model {
        override val state: Value<RootComponent.State>
            get() = this@RootComponentImpl.state
        override val child: Value<ChildStack<Screen, @Composable () -> Unit>>
            get() = router
        // Only signs out. Unlike logOut, it does not clear the Sentry user, post a notification or
        // navigate. Any screen change comes from onAuthStateChange reacting to
        // authStateChangedFlow.
        override fun onSignOutClick() { createDestroyLaunch { dependencies.authRepository.signOut() } }
        override fun initializeNotification() {
            // Setting the notification back to null lets the next error or success message appear
            // as a fresh state change.
            data = data.copy(notification = null)
        }

        override fun onSetLanguage(language: String) {
            // The locale is applied at once and also saved through utilRepository, the same
            // repository init reads the language from.
            setLanguage(language)
            val lg = Language(language)
            utilRepository.setLanguageSettings(lg)
        }
    }

    /**
     * Called by childStack for each screen configuration. It first syncs showServerSelection,
     * which is true only while Login is being built. The field is written only when it differs, so
     * an unchanged value causes no extra state emission.
     */
    private fun resolveChild(
        screen: Screen,
        componentContext: ComponentContext
    ): @Composable () -> Unit {
        val showServerSelection = screen is Screen.Login
        if (showServerSelection != data.showServerSelection) {
            data = data.copy(showServerSelection = showServerSelection)
        }

        // Each branch builds one component with an anonymous Dependencies object that forwards
        // this class's repositories, then wraps the component with asContent to get the composable
        // the stack holds.
        return when (screen) {
            is Screen.Login -> {
                val component = LoginComponent(
                    componentContext = componentContext,
                    dependencies = object : LoginComponent.Dependencies {
                        override val authRepository = this@RootComponentImpl.authRepository
                        override val userRepository = this@RootComponentImpl.userRepository
                        override val organizationRepository =
                            this@RootComponentImpl.organizationRepository
                        override val utilRepository = this@RootComponentImpl.utilRepository
                        override val pusherRepository = this@RootComponentImpl.pusherRepository
                        override val output: (LoginComponent.Output) -> Unit = { output ->
                            when (output) {
                                is LoginComponent.Output.Authorized -> {
                                    // Ignores an Authorized output that arrives while Dashboard is
                                    // already active, so a repeated output cannot rebuild the
                                    // dashboard or sign in again.
                                    if (router.value.active.configuration !is Screen.Dashboard) {
                                        // Kept in State so that the dashboard's ChangeStore can
                                        // later rebuild StoreSelector from data.user,
                                        // data.organization and data.stores.
                                        data = data.copy(
                                            user = output.userReady.user,
                                            organization = output.userReady.organization,
                                            stores = output.userReady.stores
                                        )

                                        // With more than one store the user picks one first.
                                        // Otherwise the single-store path takes the first store,
                                        // if the list holds one.
                                        if (output.userReady.stores.size > 1) {
                                            // With three stores, for example, the stack becomes
                                            // StoreSelector alone. With exactly one store the else
                                            // branch signs in to that store, and with zero stores
                                            // firstOrNull gives null and leads to the error
                                            // notification.
                                            navigation.navigate {
                                                listOf(
                                                    Screen.StoreSelector(
                                                        user = output.userReady.user,
                                                        organization = output.userReady.organization,
                                                        stores = output.userReady.stores
                                                    )
                                                )
                                            }
                                        } else {
                                            // The token request, sign-in and cash-drawer lookup
                                            // run in a coroutine launched from this callback
                                            // rather than inside it.
                                            resumePauseLaunch {
                                                val store = output.userReady.stores.firstOrNull()
                                                val token =
                                                    store?.let { authRepository.requestCustomToken(it.id) }
                                                // Without a store or a custom token the sign-in stops
                                                // here with an error notification, and the stack stays
                                                // on Login.
                                                if (token == null || store == null) {
                                                    data = data.copy(
                                                        notification = Notification(
                                                            title = MR.strings.unexpected_error.localized(),
                                                            message = MR.strings.error_login_store.localized(),
                                                            type = NotificationType.ERROR
                                                        )
                                                    )
                                                    return@resumePauseLaunch
                                                }
                                                // Sign-in with the store token comes before the
                                                // cash-drawer lookup and the subscription, so both
                                                // happen under the store session.
                                                authRepository.signInWithCustomToken(token)
                                                // A null result is treated as no drawers.
                                                val cashDrawers =
                                                    organizationRepository.getStoreCashDrawers(
                                                        store.id
                                                    ).orEmpty()
                                                pusherRepository.subscribeStoreAndUser(
                                                    store.id,
                                                    output.userReady.user.id
                                                )
                                                // The store is given the first drawer's id when
                                                // there is one. For drawers [A, B] it gets A's id,
                                                // and with none the store passes through unchanged.
                                                // totalStores is not set on this path, unlike the
                                                // StoreSelected path.
                                                navigation.navigate {
                                                    listOf(
                                                        Screen.Dashboard(
                                                            userReady = UserReady(
                                                                user = output.userReady.user,
                                                                organization = output.userReady.organization,
                                                                store = if (cashDrawers.isEmpty())
                                                                    store
                                                                else
                                                                    store.copy(cashDrawerId = cashDrawers.first().id)
                                                            )
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                                is LoginComponent.Output.EmailNotMigrated -> {
                                    // Replaces Login with the migration screen, carrying the user
                                    // name and email from the output.
                                    navigation.navigate {
                                        listOf(Screen.EmailNotMigrated(output.userName, output.email))
                                    }
                                }
                            }
                        }
                    },
                    onSetLanguage = { model.onSetLanguage(it) }
                )

                component.asContent {
                    component.model.LoginComposable()
                }
            }

            Screen.Device -> {
                val component = RootDeviceComponent(
                    context = componentContext,
                    dependencies = object : RootDeviceComponent.Dependencies {
                        override val deviceDataRepository = this@RootComponentImpl.deviceDataRepository
                        override val deviceDataPresentation = this@RootComponentImpl.deviceDataPresentation
                        override val output: (RootDeviceComponent.Output) -> Unit = { output ->

                        }
                    }
                )
                component.asContent {
                    RootDeviceComposable(component.model)
                }
            }

            is Screen.Dashboard -> {
                // The dashboard gets the UserReady stored in its Screen configuration and the app
                // version recorded in init.
                val component = DashboardComponent(
                    context = componentContext,
                    dependencies = object : DashboardComponent.Dependencies {
                        override val diagnosticRepository = this@RootComponentImpl.diagnosticRepository
                        override val inventoryRepository = this@RootComponentImpl.inventoryRepository
                        override val vendorRepository = this@RootComponentImpl.vendorRepository
                        override val checkInRepository = this@RootComponentImpl.checkInRepository
                        override val deviceDataRepository = this@RootComponentImpl.deviceDataRepository
                        override val androidDataRepository = this@RootComponentImpl.androidDataRepository
                        override val deviceDataPresentation = this@RootComponentImpl.deviceDataPresentation
                        override val androidDeviceDataPresentation = this@RootComponentImpl.androidDataPresentation
                        override val customerRepository = this@RootComponentImpl.customerRepository
                        override val userRepository = this@RootComponentImpl.userRepository
                        override val organizationRepository = this@RootComponentImpl.organizationRepository
                        override val utilRepository = this@RootComponentImpl.utilRepository
                        override val pusherRepository = this@RootComponentImpl.pusherRepository
                        override val paymentsRepository = this@RootComponentImpl.paymentsRepository
                        override val output: (DashboardComponent.Output) -> Unit = { output ->
                            when (output) {
                                DashboardComponent.Output.LogOut -> {
                                    // logOut only launches its work, so the stack switches to
                                    // Login at once without waiting for signOut to finish.
                                    logOut()
                                    navigation.navigate { listOf(Screen.Login) }
                                }

                                DashboardComponent.Output.ChangeStore -> {
                                    navigation.navigate {
                                        listOf(
                                            Screen.StoreSelector(
                                                user = data.user!!,
                                                organization = data.organization!!,
                                                stores = data.stores
                                            )
                                        )
                                    }
                                }

                                // Goes to Login without calling logOut, so no sign-out, Sentry
                                // reset or success notification happens on this path.
                                DashboardComponent.Output.AccountDisabled -> navigation.navigate {
                                    listOf(Screen.Login)
                                }
                            }
                        }
                    },
                    userState = screen.userReady,
                    appVersion = data.appVersion,
                    setLanguage = { model.onSetLanguage(it) }
                )
                component.asContent {
                    dashboardComposable(component.model)
                }
            }

            is Screen.StoreSelector -> {
                val user = screen.user
                val organization = screen.organization
                val stores = screen.stores
                val component = StoreSelectorComponent(
                    context = componentContext,
                    dependencies = object : StoreSelectorComponent.Dependencies {
                        override val authRepository = this@RootComponentImpl.authRepository
                        override val pusherRepository = this@RootComponentImpl.pusherRepository
                        override val organizationRepository =
                            this@RootComponentImpl.organizationRepository
                        override val output: (StoreSelectorComponent.Output) -> Unit = { output ->
                            when (output) {
                                is StoreSelectorComponent.Output.StoreSelected -> {
                                    // totalStores comes from the store list saved at login. With
                                    // three stored stores, for example, the dashboard receives
                                    // totalStores = 3.
                                    navigation.navigate {
                                        listOf(
                                            Screen.Dashboard(
                                                userReady = output.userReady.copy(totalStores = data.stores.size)
                                            )
                                        )
                                    }
                                }

                                is StoreSelectorComponent.Output.Error -> {
                                    // The selector's own message is shown under the generic
                                    // unexpected-error title, and the stack stays on
                                    // StoreSelector.
                                    data = data.copy(
                                        notification = Notification(
                                            title = MR.strings.unexpected_error.localized(),
                                            message = output.message,
                                            type = NotificationType.ERROR
                                        )
                                    )
                                }

                                // Unlike the dashboard's LogOut, no navigate call follows here.
                                // Any move to Login comes from onAuthStateChange.
                                StoreSelectorComponent.Output.LogOut -> logOut()
                            }
                        }
                    },
                    user = user,
                    organization = organization,
                    stores = stores
                )

                component.asContent {
                    component.model.StoreSelectorComposable()
                }
            }

            is Screen.EmailNotMigrated -> {
                // This child has no output callback, so nothing it does changes the root stack.
                val component = EmailNotMigratedComponent(
                    userName = screen.userName,
                    email = screen.email,
                    componentContext = componentContext,
                    dependency = object : EmailNotMigratedComponent.Dependencies {
                        override val userRepository = this@RootComponentImpl.userRepository
                    }
                )

                component.asContent {
                    component.model.EmailNotMigratedComposable()
                }
            }
        }
    }

    /**
     * In device-only mode auth events are ignored, so they cannot replace the diagnostic screen.
     * Every branch that navigates sets the stack to Login alone.
     */
    private fun onAuthStateChange(authState: AuthState, lastAuthState: AuthState?) {
        if (deviceScreenOnly) return
        when (authState) {
            is AuthState.Authorized -> {
                // For example, null → Authorized navigates, Unauthorized → Authorized navigates,
                // and Authorized → Authorized returns without navigating.
                if (lastAuthState is AuthState.Authorized) return // no need to navigate again
                navigation.navigate { listOf(Screen.Login) }
            }

            AuthState.Unauthorized.HasRefreshToken -> navigation.navigate { listOf(Screen.Login) }
            AuthState.Unauthorized.NoRefreshToken -> navigation.navigate { listOf(Screen.Login) }
        }
    }

    /**
     * Runs as a coroutine. It clears the Sentry user before signing out, then posts a success
     * notification that the UI shows until initializeNotification clears it.
     */
    private fun logOut() {
        resumePauseLaunch {
            Sentry.setUser(null)
            authRepository.signOut()
            data = data.copy(
                notification = Notification(
                    title = MR.strings.logout_successful.localized(),
                    message = MR.strings.logout_come_back.localized(),
                    type = NotificationType.SUCCESS
                )
            )
        }
    }
}
