package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.toComposeImageBitmap
import ca.gosyer.appdirs.AppDirs
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.model.ChangeFeatureEnum
import com.ralrovio.checkin.model.ScreenState
import com.ralrovio.checkin.model.user.UserReady
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.skia.Image

/**
 * Holds the dashboard state in one MutableValue and delegates to the context and dependencies, so
 * repositories and event flows are used directly as members.
 */
internal class DashboardComponentImpl(
    context: ComponentContext,
    dependencies: DashboardComponent.Dependencies,
    userState: UserReady,
    appVersion: String,
    setLanguage: (String) -> Unit,
) : DashboardComponent,
    ComponentContext by context,
    DashboardComponent.Dependencies by dependencies {

    private val state = MutableValue(
        DashboardComponent.State(
            user = userState.user,
            organization = userState.organization,
            store = userState.store,
            organizationStores = userState.totalStores,
            screenState = ScreenState.None,
            appVersion = appVersion,
            updateAvailable = false,
        ),
    )

    /**
     * Every write replaces the whole State through copy(), so fields set by other steps or
     * collectors are kept only because each update starts from the current value.
     */
    private var data: DashboardComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    private val navigation = StackNavigation<DashboardComponent.Screen>()

    /**
     * With persistent set, stack configurations are saved and restored. The stack starts at
     * Loading and stays there until setAllowedFeature pushes a screen.
     */
    private val router: Value<ChildStack<DashboardComponent.Screen, @Composable () -> Unit>> =
        childStack(
            key = "DefaultChildStack",
            source = navigation,
            persistent = true,
            handleBackButton = true,
            initialConfiguration = DashboardComponent.Screen.Loading,
            childFactory = ::createChild,
        )

    // Refreshes the banner alert right away and then every 30 minutes.
    private fun scheduleBannerAlertTask() {
        val scheduler = Executors.newScheduledThreadPool(1)
        val task = Runnable { bannerAlertMode() }
        // scheduleAtFixedRate measures each period from the start of the previous run. If a run
        // takes longer than 30 minutes, the next one starts late and never overlaps it. The task
        // runs on the pool thread, not in a coroutine.
        scheduler.scheduleAtFixedRate(task, 0, 30, TimeUnit.MINUTES)
    }

    init {
        resumePauseLaunch {
            checkDrivers()
            setStoreFeatures()
            setLastSeen(data.user)

            // A null logo leaves organizationLogo untouched. The bytes are decoded by Skia into a
            // Compose bitmap.
            organizationRepository.getOrganizationLogo(organizationId = userState.organization.uuid)
                ?.let {
                    data =
                        data.copy(organizationLogo = Image.makeFromEncoded(it).toComposeImageBitmap())
                }

            val stripeStatus = paymentsRepository.getStripeAccountStatus(
                storeUuid = data.store.id,
                organizationUuid = data.store.organizationId,
            ).also {
                // The banner task is scheduled only after the status call returns, so if that call
                // throws, no banner refresh is scheduled.
                scheduleBannerAlertTask()
            }

            data = data.copy(
                stripeStatus = stripeStatus.stripeStatus,
                accountID = stripeStatus.accountId,
            )
        }

        // Each collector gets its own child coroutine because collect suspends until its flow
        // completes, and a single coroutine would never reach the later collectors.
        createDestroyLaunch {

            launch {
                onUserRestored.collect {
                    checkDrivers()
                }
            }

            launch {
                onAlertCounters.collect {
                    data = data.copy(alertCounters = it)
                }
            }

            launch {
                onOpenExternalApps.collect {
                    data = data.copy(openExternalApps = true)
                }
            }

            launch {
                onLogout.collect {
                    data = data.copy(logoutOrganization = true)
                }
            }
        }
    }

    override val model: DashboardComponent.Model =
        DashboardComponentModel(dependencies = this, setLanguage = setLanguage)

    /**
     * Resolves to a "logs" folder inside the per-user data directory for "AdCentral".
     */
    private val rawDataDirectory = File(AppDirs("AdCentral").getUserDataDir(), "logs")

    private fun setLastSeen(user: User) {
        // Launched on its own so the caller does not wait for the request to finish.
        resumePauseLaunch {
            organizationRepository.sendLastSeenOrganizations(
                UserLastSeenRequest(
                    firstAdmin = user.firstAdmin,
                    idUsers = user.id,
                    idOrganization = user.organizationId,
                ),
            )
        }
    }

    private fun setChangeFeatureAlert(active: Boolean, changeFeatureEnum: ChangeFeatureEnum) {
        data = data.copy(changeFeatureAlert = active, changeFeatureEnum = changeFeatureEnum)
    }

    fun CheckinFeatureTypes.isDefaultFeature(): Boolean =
        this != CheckinFeatureTypes.LEADS_BOOST_STORE &&
            this != CheckinFeatureTypes.LEADS_REPAIR_STORE &&
            this != CheckinFeatureTypes.LEADS_MANAGER &&
            this != CheckinFeatureTypes.BUYBACK_MANAGER

    private suspend fun setStoreFeatures() =
        coroutineScope {
            val userFeaturePermissions =
                organizationRepository.getUserFeaturePermissions(
                    storeUuid = data.store.id,
                    userUuid = data.user.id,
                )
            // With no permissions, the state keeps its initial features and the stack stays at
            // Loading. Otherwise the first entry, in repository order, becomes both the default
            // and the selected feature.
            if (userFeaturePermissions.isNotEmpty()) {
                val defaultSelected = userFeaturePermissions.first()

                data = data.copy(
                    defaultFeature = defaultSelected,
                    featureSelected = defaultSelected,
                    storeFeatures = userFeaturePermissions,
                )

                setAllowedFeature(defaultSelected)
            }
        }

    /**
     * Each case appends to the existing stack rather than replacing it, so earlier screens remain
     * reachable with back.
     */
    private fun setAllowedFeature(id: CheckinFeatureTypes) {
        when (id) {
            CheckinFeatureTypes.DIAGNOSTICS ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Screener()
                }

            CheckinFeatureTypes.CHECK_INS ->
                navigation.navigate {
                    it + DashboardComponent.Screen.CheckIn
                }

            CheckinFeatureTypes.BUYBACK ->
                navigation.navigate {
                    it +
                        DashboardComponent.Screen.ListBuyback(
                            updateModal = data.updateModal,
                            appMode = AppMode.PURCHASE,
                            locale = Locale(
                                data.user.language,
                                data.organization.countryCode.uppercase(),
                            ),
                        )
                }

            // Same screen as BUYBACK, differing only in AppMode.
            CheckinFeatureTypes.BUYBACK_MANAGER ->
                navigation.navigate {
                    it +
                        DashboardComponent.Screen.ListBuyback(
                            updateModal = data.updateModal,
                            appMode = AppMode.APPRAISAL,
                            locale = Locale(
                                data.user.language,
                                data.organization.countryCode.uppercase(),
                            ),
                        )
                }

            CheckinFeatureTypes.WEB_APP ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Start(updateAppModal = data.updateModal)
                }

            CheckinFeatureTypes.INVENTORY ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Stock
                }

            CheckinFeatureTypes.LEADS_BOOST_STORE ->
                navigation.navigate {
                    it
                }

            CheckinFeatureTypes.LEADS_REPAIR_STORE ->
                navigation.navigate {
                    it
                }

            CheckinFeatureTypes.LEADS_MANAGER ->
                navigation.navigate {
                    it
                }

            CheckinFeatureTypes.REVIEWS_MANAGER ->
                navigation.navigate {
                    it
                }

            CheckinFeatureTypes.REPLY_CENTRAL ->
                navigation.navigate {
                    it
                }

            CheckinFeatureTypes.REPORTS_MANAGER ->
                navigation.navigate {
                    it
                }

            CheckinFeatureTypes.REPORTS ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Reports
                }

            CheckinFeatureTypes.CUSTOMERS ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Customers
                }

            CheckinFeatureTypes.USERS ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Users
                }

            CheckinFeatureTypes.EXPENSES ->
                navigation.navigate {
                    it + DashboardComponent.Screen.Expenses
                }
        }
    }

    private fun setSelectedId(value: CheckinFeatureTypes) {
        data = data.copy(featureSelected = value)
    }

}
