/*
 * Hosts the signed-in dashboard as a Decompose stack of feature screens over one MutableValue of
 * dashboard state, with each child built by resolveChild into a component plus the content that
 * renders it. Once the component is created it starts listeners for push events, stripe status,
 * new leads and store changes. Its resume block checks drivers, restores the last selected
 * feature, loads the allowed features, the organization logo and the stripe status, and starts the
 * banner refresh; the allowed-feature result decides which screen is brought to the front. Child
 * components report back through output callbacks, which push or pop screens, post notifications
 * into the state, reload user info, or pass ChangeStore and LogOut up through this component's own
 * output. Composable builders read the state with subscribeAsState and hand store, user, totals
 * and flags to each screen, some of them through composition locals.
 */
package com.ralrovio.checkin.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toComposeImageBitmap
import ca.gosyer.appdirs.AppDirs
import com.adcentral.client.AdCentralClientException.Server.GraphQl
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.SystemSettingsTypes
import com.adcentral.client.model.core.User
import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.bringToFront
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.navigate
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.joinadcentral.retry.Backoff
import com.joinadcentral.retry.Retry
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.base.VoyagerComponent
import com.ralrovio.checkin.base.VoyagerComposable
import com.ralrovio.checkin.base.asContent
import com.ralrovio.checkin.base.LocalAppVersion
import com.ralrovio.checkin.base.LocalEnableTerminalSettings
import com.ralrovio.checkin.base.LocalReportBug
import com.ralrovio.checkin.base.LocalShowStatusAutomation
import com.ralrovio.checkin.base.LocalTotalStores
import com.ralrovio.checkin.base.resumePauseLaunch
import com.ralrovio.checkin.base.createDestroyLaunch
import com.ralrovio.checkin.base.uiControls.Notification
import com.ralrovio.checkin.checkIn.expenses.ExpensesScreen
import com.ralrovio.checkin.checkIn.financials.FinancialsScreen
import com.ralrovio.checkin.checkIn.tickets.TicketsScreen
import com.ralrovio.checkin.customer.CustomerDashboardScreen
import com.ralrovio.checkin.dashboard.settings.AdCentralSettingsComponent
import com.ralrovio.checkin.dashboard.settings.AdCentralSettingsComposable
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComponent
import com.ralrovio.checkin.dashboard.settings.account.AccountInfoSettingsComposable
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComponent
import com.ralrovio.checkin.dashboard.settings.printing.PrintSettingsComposable
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComponent
import com.ralrovio.checkin.dashboard.settings.status.StatusSettingsComposable
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComponent
import com.ralrovio.checkin.dashboard.settings.terminal.TerminalSettingsComposable
import com.ralrovio.checkin.diagnostic.DiagnosticComponent
import com.ralrovio.checkin.diagnostic.verifiedId
import com.adcentral.localization.MR
import com.adcentral.localization.two.AR
import dev.icerock.moko.resources.compose.stringResource
import com.ralrovio.checkin.inventory.InventoryScreen
import com.ralrovio.checkin.model.ChangeFeatureEnum
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.model.ScreenState
import com.ralrovio.checkin.model.user.UserReady
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.model.device.CheckInTestResult
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.checkin.server.model.device.NewDeviceTest
import com.ralrovio.checkin.server.model.organization.UserLastSeenRequest
import com.ralrovio.checkin.tv.AdCentralTVComponent
import com.ralrovio.checkin.users.UsersScreen
import com.ralrovio.coroutines.throwIfCancellation
import com.ralrovio.logger.Logger
import com.ralrovio.downloader.FileDownloader
import com.ralrovio.installerassets.InstallerAssets
import com.ralrovio.iosdevicetester.DeviceExternalDiagnosticsInfo
import com.ralrovio.iosdevicetester.DeviceManualDiagnosticsInfo
import com.ralrovio.iosdevicetester.TestResponse
import com.ralrovio.leads.bootsMobileStore.LeadsDashboardScreen
import com.ralrovio.leads.manager.LeadsManagerDashboardScreen
import com.ralrovio.leads.repairStore.LeadStoreDashboardScreen
import com.ralrovio.reply.central.ReplyCentralScreen
import com.ralrovio.reply.central.ReviewManagerScreen
import com.ralrovio.reports.ReportsManagerScreen
import com.ralrovio.tradeins.TradeInsDashboardScreen
import java.io.File
import java.util.Base64
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.arkivanov.essenty.lifecycle.doOnDestroy
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.jetbrains.skia.Image
import unnamed.AdCentralTVComposable


/**
 * Tagged with the DashboardComponent interface's simple name rather than this class's. Its only
 * use in this class is the warning logged when one raw-data file upload fails in saveRawData.
 */
private val logger = Logger(DashboardComponent::class.simpleName!!)

/**
 * Built once the user is ready. userState seeds user, organization, store and totalStores in the
 * initial state, appVersion is copied into that state for the screens, and setLanguage is passed
 * unchanged to the model. ComponentContext delegation supplies the lifecycle, state keeping and
 * back handling that childStack and the launch helpers rely on.
 */
class DashboardComponentImpl(
    context: ComponentContext,
    dependencies: DashboardComponent.Dependencies,
    userState: UserReady,
    appVersion: String,
    setLanguage: (String) -> Unit,
) : DashboardComponent,
    ComponentContext by context,
    DashboardComponent.Dependencies by dependencies {

    // The one source of dashboard state. It starts with ScreenState.None, and every field not
    // given here, such as selectedId, featuresAllowed, logo and stripe status, keeps its State
    // default until the resume block fills it. Composables observe it through subscribeAsState and
    // storeFlow observes it directly, so every assignment reaches both.
    private val state = MutableValue(
        DashboardComponent.State(
            user = userState.user,
            organization = userState.organization,
            store = userState.store,
            totalStores = userState.totalStores,
            screenState = ScreenState.None,
            appVersion = appVersion,
        ),
    )

    // Shortcut for reading and writing the state value. Updates in this class follow the pattern
    // data = data.copy(...): the current value is read, one or more fields are replaced, and the
    // whole new State is written back. Each such write notifies the MutableValue's observers once.
    internal var data: DashboardComponent.State
        get() = state.value
        set(value) {
            state.value = value
        }

    // Navigation commands for the router. bringToFront, push, pop and navigate sent here change
    // the configuration list; the router turns each new configuration into a child through
    // resolveChild and destroys the children whose configurations leave the list.
    private val navigation = StackNavigation<DashboardComponent.Screen>()

    // The dashboard's screen stack. Each child is only its composable content, because
    // resolveChild returns the lambda that renders the component it built. persistent = true keeps
    // the configuration list in saved state, handleBackButton lets the system back action pop the
    // top entry, and Loading stays the only entry until the feature permissions come back.
    private val router: Value<ChildStack<DashboardComponent.Screen, @Composable () -> Unit>> =
        childStack(
            key = "DefaultChildStack",
            source = navigation,
            persistent = true,
            handleBackButton = true,
            initialConfiguration = DashboardComponent.Screen.Loading,
            childFactory = ::resolveChild,
        )

    // Executor for the periodic banner refresh. It is kept so it can be shut down when the task is
    // rescheduled or the lifecycle is destroyed, and it stays null until the first stripe status
    // call returns.
    private var bannerScheduler: ScheduledExecutorService? = null

    // Refreshes the banner alert right away and then every 30 minutes.
    private fun scheduleBannerAlertTask() {
        // Shuts down the previous executor before making a new one, so repeated calls keep a
        // single polling thread instead of adding another each time the resume block reaches this
        // point.
        bannerScheduler?.shutdownNow()
        val scheduler = Executors.newScheduledThreadPool(1)
        bannerScheduler = scheduler
        val task = Runnable { bannerAlertMode() }
        // The first run starts with no delay and later runs follow every 30 minutes. The Runnable
        // only calls bannerAlertMode, which starts its request through resumePauseLaunch, so the
        // executor thread does not do the network work. Under ScheduledExecutorService rules, an
        // exception thrown out of the Runnable suppresses all later runs.
        scheduler.scheduleAtFixedRate(task, 0, 30, TimeUnit.MINUTES)
    }

    init {
        // Push events (store updates, Stripe status, new leads) and the Sentry store tag.
        createDestroyLaunch { collectPusherEvents() }
        // Runs StripeStatusListenerJob in its own coroutine, started by createDestroyLaunch, and
        // hands it this component.
        createDestroyLaunch { StripeStatusListenerJob(this@DashboardComponentImpl).run() }
        // Wraps the pusher event flow in LeadReceivedFilterFlow and collects it with a
        // LeadReceivedCollector built around this component. collect suspends for as long as the
        // flow keeps emitting, which is why it needs a launch of its own.
        createDestroyLaunch { LeadReceivedFilterFlow(pusherRepository.pusherEvents).collect(LeadReceivedCollector(this@DashboardComponentImpl)) }
        // Each createDestroyLaunch call starts its block separately, so the four listeners run
        // side by side rather than one after another behind a collect that never returns.
        createDestroyLaunch { collectStoreFlow() }
        // The executor's thread belongs to no coroutine scope, so it is shut down explicitly when
        // the component is destroyed. Without this, the 30-minute task would keep firing after the
        // dashboard is gone.
        lifecycle.doOnDestroy { bannerScheduler?.shutdownNow() }
        // Everything below runs in one coroutine, in order. The saved selection must be restored
        // before getFeaturesAllowed reads data.selectedId, and scheduleBannerAlertTask is reached
        // only after the logo and stripe status calls return. An exception from any step ends the
        // block at that point.
        resumePauseLaunch {
            // Suspends until the driver check returns, so the missing-drivers flag is set before
            // feature permissions start loading.
            checkDrivers()
            // A saved selection, when present, replaces selectedId; with none, the State default
            // stays.
            DashboardComponentModel.lastSelectedFeature()?.let { data = data.copy(selectedId = it) }
            getFeaturesAllowed(data.selectedId)
            // setLastSeen and getFeaturesAllowed each launch their own coroutine, so this block
            // goes on to the logo without waiting for either request.
            setLastSeen(data.user)

            // Fetches the logo by the organization uuid from the constructor's userState, not from
            // data, so a later organization refresh by getUserInfo does not change which logo
            // loads. A null result leaves the current logo in state; otherwise the encoded bytes
            // are decoded with Skia and turned into a Compose ImageBitmap.
            organizationRepository.getOrganizationLogo(organizationId = userState.organization.uuid)
                ?.let {
                    data =
                        data.copy(logo = Image.makeFromEncoded(it).toComposeImageBitmap())
                }

            // Uses the store id and organization id of data.store, which an UpdateStore output
            // from a child may have replaced since construction.
            val stripeStatus = paymentsRepository.getStripeAccountStatus(
                storeId = data.store.id,
                organizationId = data.store.organizationId,
            ).also {
                // also runs only after the status call returns, so if getStripeAccountStatus
                // throws, no banner refresh is scheduled on that pass. Each successful pass
                // restarts the 30-minute schedule from zero, because the new executor starts with
                // no delay.
                scheduleBannerAlertTask()
            }

            // Status and account id are written together in one copy, after the banner schedule is
            // set up.
            data = data.copy(
                stripeStatus = stripeStatus.stripeStatus,
                stripeAccountId = stripeStatus.accountId,
            )
        }
    }

    // Declared after init and router. Kotlin runs property initializers and init blocks in source
    // order, so anything executed synchronously while those run must not read model, which is
    // still unassigned then. The model receives this component as its dependencies, along with the
    // setLanguage callback from the constructor.
    override val model: DashboardComponent.Model =
        DashboardComponentModel(dependencies = this, setLanguage = setLanguage)

    // The logs folder under the per-user data directory that AppDirs reports for the app name
    // passed to it. saveRawData uploads each file found here and then deletes it.
    private val rawDataDirectory = File(AppDirs("AdCentral").getUserDataDir(), "logs")

    // Reports the user as last seen in their organization, sending firstAdmin, the user id and the
    // organization id. The request runs in its own coroutine, so the caller does not wait for it.
    private fun setLastSeen(user: User) {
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

    // Sets the alert flag and its reason in one copy, so observers never see one without the
    // other. The diagnostic child's IsTesting output calls this with TESTING_MODE and passes
    // output.active as the flag.
    private fun setChangeFeatureAlert(value: Boolean, changeFeature: ChangeFeatureEnum) {
        data = data.copy(activateChangeFeatureAlert = value, changeFeatureEnum = changeFeature)
    }

    // Decides the default feature set used when the server returns no explicit permissions. Every
    // entry passes except LEADS_BOOST_STORE, LEADS_REPAIR_STORE, LEADS_MANAGER and
    // BUYBACK_MANAGER, so getFeaturesAllowed reaches those four only when the server lists them.
    // As a member extension, it can be called only where this component is in scope.
    fun CheckinFeatureTypes.isDefaultFeature(): Boolean =
        this != CheckinFeatureTypes.LEADS_BOOST_STORE &&
            this != CheckinFeatureTypes.LEADS_REPAIR_STORE &&
            this != CheckinFeatureTypes.LEADS_MANAGER &&
            this != CheckinFeatureTypes.BUYBACK_MANAGER

    /**
     * Each case puts the feature's screen on top of the existing stack, in place of an earlier
     * screen of the same feature, so other earlier screens remain reachable with back.
     */
    private fun setAllowedFeature(id: CheckinFeatureTypes) {
        // bringToFront removes every entry whose configuration has the same class as the new one,
        // then adds the new one on top. A CheckIns entry created with an older store or user is
        // therefore replaced rather than kept next to the new one.
        when (id) {
            CheckinFeatureTypes.DIAGNOSTICS ->
                navigation.bringToFront(DashboardComponent.Screen.Diagnostic(data.user, data.organization, data.store))

            CheckinFeatureTypes.CHECK_INS ->
                navigation.bringToFront(DashboardComponent.Screen.CheckIns(data.user, data.store))

            CheckinFeatureTypes.BUYBACK ->
                navigation.bringToFront(DashboardComponent.Screen.Buyback(data.user, data.store))

            CheckinFeatureTypes.BUYBACK_MANAGER ->
                navigation.bringToFront(DashboardComponent.Screen.BuybackManager(data.user, data.store))

            // WebApp is one data object and a stack holds no equal configurations: an earlier copy moves to the top.
            CheckinFeatureTypes.WEB_APP ->
                navigation.navigate {
                    // Example: [Loading, WebApp, CheckIns] becomes [Loading, CheckIns, WebApp],
                    // and [Loading, CheckIns] becomes [Loading, CheckIns, WebApp].
                    it - DashboardComponent.Screen.WebApp + DashboardComponent.Screen.WebApp
                }

            // Inventory and Diagnostic carry the organization as well as the user and store.
            CheckinFeatureTypes.INVENTORY ->
                navigation.bringToFront(DashboardComponent.Screen.Inventory(data.user, data.organization, data.store))

            CheckinFeatureTypes.LEADS_BOOST_STORE ->
                navigation.bringToFront(DashboardComponent.Screen.LeadsBoostStore(data.user, data.store))

            CheckinFeatureTypes.LEADS_REPAIR_STORE ->
                navigation.bringToFront(DashboardComponent.Screen.LeadsRepairStore(data.user, data.store))

            CheckinFeatureTypes.LEADS_MANAGER ->
                navigation.bringToFront(DashboardComponent.Screen.LeadsManager(data.user, data.store))

            CheckinFeatureTypes.REVIEWS_MANAGER ->
                navigation.bringToFront(DashboardComponent.Screen.ReviewsManager(data.user, data.store))

            CheckinFeatureTypes.REPLY_CENTRAL ->
                navigation.bringToFront(DashboardComponent.Screen.ReplyCentral(data.user, data.store))

            // ReportsManager is built from the organization instead of the store, so a store
            // change alone does not change its configuration while the organization and user stay
            // equal.
            CheckinFeatureTypes.REPORTS_MANAGER ->
                navigation.bringToFront(DashboardComponent.Screen.ReportsManager(data.user, data.organization))

            CheckinFeatureTypes.REPORTS ->
                navigation.bringToFront(DashboardComponent.Screen.Reports(data.user, data.store))

            CheckinFeatureTypes.CUSTOMERS ->
                navigation.bringToFront(DashboardComponent.Screen.Customers(data.user, data.store))

            CheckinFeatureTypes.USERS ->
                navigation.bringToFront(DashboardComponent.Screen.Users(data.user, data.store))

            CheckinFeatureTypes.EXPENSES ->
                navigation.bringToFront(DashboardComponent.Screen.Expenses(data.user, data.store))
        }
    }

    // Changes only the selection in state. Showing the matching screen is left to
    // setAllowedFeature, which getFeaturesAllowed calls first.
    private fun setSelectedId(value: CheckinFeatureTypes) {
        data = data.copy(selectedId = value)
    }

    // Falls back to the default features when the user has no explicit permissions,
    // and selects the first allowed feature when the requested one is not allowed.
    internal fun getFeaturesAllowed(id:CheckinFeatureTypes) {
       // The permission request runs in its own launch, so the caller returns at once and the
       // screen changes only when the response arrives. Until then the stack keeps whatever it
       // shows, which is Loading on the first pass.
       resumePauseLaunch {
           val res = organizationRepository
               .getUserFeaturePermissions(data.store.id,data.user.id)
           // Example: an empty response gives every entry except the four leads and
           // buyback-manager features, in enum order. A response of [INVENTORY, USERS] is used as
           // given, even though it leaves out default features.
           data = data.copy(featuresAllowed = if(res.isEmpty()) CheckinFeatureTypes.entries.filter { it.isDefaultFeature() } else res)
           // Example: a request for CHECK_INS with allowed [DIAGNOSTICS, CHECK_INS] shows CheckIns
           // and leaves selectedId as it is. A request for LEADS_MANAGER with the default list
           // shows the first default entry and also makes it the selection.
           if(data.featuresAllowed.contains(id)){
               setAllowedFeature(id)
           }
           else{
               // featuresAllowed is not empty here: it is either the server list, which was
               // checked to be non-empty, or the default list, which keeps every entry outside the
               // four excluded ones. setAllowedFeature runs before setSelectedId, so the stack
               // changes before the selection does.
               setAllowedFeature(data.featuresAllowed[0])
               setSelectedId(data.featuresAllowed[0])
           }
       }
   }

    // The settings hub over the current screen (its Back returns there).
    internal fun openSettings() = navigation.push(DashboardComponent.Screen.Settings(data.store, data.user))

    // The flag is the inverse of InstallerAssets.driversInstalled(), so true means the drivers are
    // missing. The diagnostic child's InstallDrivers output writes the same flag from its own
    // check.
    private suspend fun checkDrivers(){
        data = data.copy(showDriversNotInstalled = !InstallerAssets.driversInstalled())
    }

    // Reloads user, organization and store into state, and a null user ends the block with state
    // unchanged. The store is fetched by the current data.store.id, so a store replaced by
    // UpdateStore is the one refreshed. organization and store are asserted with !!, so a null
    // from either throws before the copy and leaves state untouched.
    private fun getUserInfo(){
        resumePauseLaunch {
            val user = userRepository.getOrNull() ?: return@resumePauseLaunch
                val organization = organizationRepository.getOrganization()
                val store = organizationRepository.getStore(data.store.id)
                // All three fields go into one copy, so observers never see a new user paired with
                // an old store.
                data = data.copy(user = user, organization = organization!!, store = store!!)
        }
    }

    // Called on the scheduler thread. It only starts a coroutine, so the request to
    // getSystemValueByName runs through the component's launch helper, not on the executor. A null
    // setting leaves bannerAlert as it was; a setting that exists writes its enabled flag.
    private fun bannerAlertMode(){
        resumePauseLaunch {
            val bannerAlert = organizationRepository.getSystemValueByName(SystemSettingsTypes.MAINTENANCE_ALERT)
            if (bannerAlert != null) {
                data = data.copy(bannerAlert = bannerAlert.enabled)
            }
        }
    }

    // Replaces whatever notification state holds. Only the latest one is kept, so two outputs in
    // quick succession leave only the second in state.
    internal fun sendNotification(title:String,message:String,type: NotificationType){
        data = data.copy(notification = Notification(title = title, message = message, type = type))
    }

    // Writes the same notification field, with the same fields, as sendNotification; the
    // diagnostic child's DeviceActivation output is routed here.
    private fun sendNotificationOnTop(title:String, message:String, type: NotificationType){
        data = data.copy(notification = Notification(title = title, message = message, type = type))
    }

/**
 * Members not declared in this class, such as the repositories handed to children, come from the
 * implemented interfaces. Dependencies is delegated to the instance passed in.
 */
  // Creates the child component for a dashboard screen and returns the content that renders it.
  private fun resolveChild(screen: DashboardComponent.Screen, context: ComponentContext): @Composable () -> Unit =
    when (screen) {

      // The router's initial configuration. The frame draws it full screen under a fixed title
      // until a feature screen is brought to the front.
      DashboardComponent.Screen.Loading -> {
        val component = LoadingDashboardComponent(context)
        asContent(
          component = component,
          content = {
            Feature(
              component = it,
              title = "Loading",
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.CheckIns -> {
        // Every Voyager-based feature in this when uses this wiring: a VoyagerComponent on the
        // child context with a feature-specific rootScreen, the shared VoyagerGoToSettings, and an
        // output handler that routes the child's requests back into this component.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // A new TicketsScreen is created with each child, so a child rebuilt for a new
            // configuration starts again at the tickets root.
            override val rootScreen = TicketsScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            // Refers to the anonymous object's own handleOutput, declared below. As a property
            // initializer, the bound reference is made once per object.
            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                // GetUserInfo refreshes the dashboard state, not the child. The child sees a new
                // user or store only through the state it is composed with.
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                // Pop removes the top entry of the dashboard stack, not a screen inside the
                // child's own Voyager navigator. If only one entry is left, Decompose's pop leaves
                // the stack unchanged.
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                // ChangeStore and LogOut are not handled here; they are passed up unchanged to the
                // parent through the dashboard's own output.
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        // The component is captured in the content lambda, and Feature hands it to childContent,
        // which renders it through TicketsContent.
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                TicketsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Reports -> {
        // Reports opens the financials module with the same wiring as CheckIns, FinancialsScreen
        // as the root and no title on the frame.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = FinancialsScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                FinancialsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Diagnostic -> {
        // Unlike the Voyager features, the diagnostic child gets user, store and organization from
        // the screen configuration, and an explicit list of repositories and presentations from
        // this component.
        val component = DiagnosticComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          context = context,
          dependencies = object : DiagnosticComponent.Dependencies {
            override val diagnosticRepository: DiagnosticRepository = this@DashboardComponentImpl.diagnosticRepository
            override val vendorRepository: VendorRepository = this@DashboardComponentImpl.vendorRepository
            override val deviceDataRepository: DeviceDataRepository = this@DashboardComponentImpl.deviceDataRepository
            override val deviceDataPresentation: DeviceDataPresentation = this@DashboardComponentImpl.deviceDataPresentation
            // Unqualified, but the object declares no property named androidDataRepository, so the
            // name resolves to this component's delegated property and reaches the child as
            // androidDeviceDataRepository.
            override val androidDeviceDataRepository: AndroidDataRepository = androidDataRepository
            override val androidDeviceDataPresentation: AndroidDeviceDataPresentation = this@DashboardComponentImpl.androidDeviceDataPresentation
            override val organizationRepository: OrganizationRepository = this@DashboardComponentImpl.organizationRepository
            override val utilRepository: UtilRepository = this@DashboardComponentImpl.utilRepository
            override val customerRepository: CustomerRepository = this@DashboardComponentImpl.customerRepository
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val output: (DiagnosticComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: DiagnosticComponent.Output) {
              // Error, Success, Warning and Wait become notifications of the matching type.
              // IsTesting sets the change-feature alert, and DeviceActivation picks SUCCESS or
              // ERROR from output.success. The settings outputs push their screen with the store,
              // organization and user the child sends, and StatusInfo opens with statusId 0.
              when (output) {
                is DiagnosticComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is DiagnosticComponent.Output.Error -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.ERROR,
                )

                is DiagnosticComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )

                is DiagnosticComponent.Output.Warning -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.WARNING,
                )

                is DiagnosticComponent.Output.Wait -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.WAIT,
                )

                is DiagnosticComponent.Output.IsTesting -> setChangeFeatureAlert(
                  value = output.active,
                  changeFeature = ChangeFeatureEnum.TESTING_MODE,
                )

                is DiagnosticComponent.Output.DeviceActivation -> sendNotificationOnTop(
                  title = output.title,
                  message = output.message,
                  type = if (output.success) NotificationType.SUCCESS else NotificationType.ERROR,
                )

                is DiagnosticComponent.Output.InstallDrivers -> data = data.copy(
                  showDriversNotInstalled = !output.driversInstalled,
                )

                is DiagnosticComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(store = output.store, user = output.user),
                )

                is DiagnosticComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is DiagnosticComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is DiagnosticComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)

                is DiagnosticComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is DiagnosticComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
              }
            }
          },
        )
        // Keeps the diagnostic child in state so stopDiagnosticTestJobs can reach its model. This
        // write happens while the router creates the child, and this class does not clear
        // testBatchComponent, so it keeps pointing at the latest diagnostic child created.
        data = data.copy(testBatchComponent = component)
        // The title is the organization's customerId, taken once by remember on first composition,
        // so a later organization change does not retitle this frame.
        asContent(
          component = component,
          content = {
            val customerId = remember { data.organization.customerId }
            Feature(
              component = component,
              title = customerId,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Buyback -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Buyback and BuybackManager share TradeInsDashboardScreen, and the feature argument
            // is what separates them. Both render through TradeInsContent.
            override val rootScreen = TradeInsDashboardScreen(feature = CheckinFeatureTypes.BUYBACK)

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                TradeInsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.BuybackManager -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            // Same root screen as Buyback but with BUYBACK_MANAGER as the feature. Because the
            // configurations differ, the two build distinct children, each with its own navigator.
            override val rootScreen = TradeInsDashboardScreen(feature = CheckinFeatureTypes.BUYBACK_MANAGER)

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                TradeInsContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.LeadsBoostStore -> {
        // LeadsBoostStore is outside the default feature set, so getFeaturesAllowed reaches it
        // only when the server lists it. Its frame has a fixed title string.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = LeadsDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = "Leads Boost Store",
              childContent = {
                LeadsDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.LeadsManager -> {
        // LeadsManager is also outside the default set. Its root is LeadsManagerDashboardScreen
        // and its frame has a fixed title string of its own.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = LeadsManagerDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = "Leads Boost",
              childContent = {
                LeadsManagerDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.ReviewsManager -> {
        // ReviewsManager is in the default feature set, and its frame has a fixed short title
        // string.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = ReviewManagerScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = "Reviews",
              childContent = {
                ReviewsManagerDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.ReportsManager -> {
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = ReportsManagerScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        // The title is resolved with stringResource inside composition, so it follows the current
        // resource locale when the frame recomposes, unlike the fixed strings of the leads and
        // reviews frames.
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringResource(AR.strings.dashboard_nav_reports_manager),
              childContent = {
                ReportsManagerDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.LeadsRepairStore -> {
        // The third feature outside the default set. It uses LeadStoreDashboardScreen and a fixed
        // title string.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = LeadStoreDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = "Leads Repair Store",
              childContent = {
                LeadsRepairDashboardContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.ReplyCentral -> {
        // ReplyCentral passes no title, so its frame shows only the child content.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = ReplyCentralScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                ReplyCentralContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Customers -> {
        // As in the other Voyager features, the values carried by Screen.Customers are not handed
        // to the component. Store, user and organization reach the screen from state when it is
        // composed.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = CustomerDashboardScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                CustomerContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Settings -> {
        // Built from data at the moment the child is created, not from the Screen.Settings
        // configuration, whose store and user are not read here.
        val component = AdCentralSettingsComponent(
          user = data.user,
          store = data.store,
          organization = data.organization,
          context = context,
          dependencies = object : AdCentralSettingsComponent.Dependencies {
            override val output: (AdCentralSettingsComponent.Output) -> Unit =
              ::handleOutput

            private fun handleOutput(output: AdCentralSettingsComponent.Output) {
              when (output) {
                // Back pops the settings hub and returns to whatever screen lay under it.
                AdCentralSettingsComponent.Output.Back -> navigation.pop()
                AdCentralSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                // The settings outputs carry no data, so each pushed screen takes store,
                // organization and user from data at the time of the output.
                AdCentralSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(store = data.store, user = data.user),
                )

                AdCentralSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = data.store,
                    organization = data.organization,
                    user = data.user,
                  ),
                )

                // Status automation opens with statusId 0 and the Screen's default checkInId.
                AdCentralSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = data.store,
                    organization = data.organization,
                    user = data.user,
                    statusId = 0,
                  ),
                )

                AdCentralSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = data.store,
                    organization = data.organization,
                    user = data.user,
                  ),
                )

                AdCentralSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.ChangeStore,
                )
              }
            }
          },
        )
        // The title is the localized settings string passed through uppercase(), which uses
        // invariant-locale rules, so language-specific casing such as the Turkish dotted i is not
        // applied.
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringResource(MR.strings.base_settings).uppercase(),
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.AccountInfo -> {
        // Takes user, store and organization from data, not from the AccountInfo configuration.
        // The store copy gets its locale from utilRepository's language settings, so the child
        // starts from that locale rather than the one held on the store.
        val component = AccountInfoSettingsComponent(
          user = data.user,
          store = data.store.copy(locale = utilRepository.getLanguageSettings().locale),
          organization = data.organization,
          context = context,
          dependencies = object : AccountInfoSettingsComponent.Dependencies {
            override val userRepository: UserRepository = this@DashboardComponentImpl.userRepository
            override val organizationRepository: OrganizationRepository = this@DashboardComponentImpl.organizationRepository
            override val pusherRepository: PusherRepository = this@DashboardComponentImpl.pusherRepository
            override val output: (AccountInfoSettingsComponent.Output) -> Unit =
              ::handleOutput

            private fun handleOutput(output: AccountInfoSettingsComponent.Output) {
              when (output) {
                is AccountInfoSettingsComponent.Output.Error -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.ERROR,
                )

                AccountInfoSettingsComponent.Output.Back -> navigation.pop()
                AccountInfoSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is AccountInfoSettingsComponent.Output.Success -> {
                  // Success writes the returned store first, then shows the message, then reloads
                  // user info. getUserInfo fetches the store by data.store.id, so it reads back
                  // the store just written.
                  data = data.copy(store = output.store)
                  sendNotification(
                    title = output.title,
                    message = output.response,
                    type = NotificationType.SUCCESS,
                  )
                  getUserInfo()
                }

                is AccountInfoSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is AccountInfoSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is AccountInfoSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is AccountInfoSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is AccountInfoSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
              }
            }
          },
          setLanguage = { _: String ->
            getUserInfo()
          },
        )
        // The store name is remembered on first composition, so a rename saved from this screen
        // does not change the title while the frame stays composed.
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.StatusInfo -> {
        // Status settings use the configuration's own values, including statusId and checkInId, so
        // two StatusInfo entries with different ids are separate screens.
        val component = StatusSettingsComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          statusId = screen.statusId,
          checkInId = screen.checkInId,
          context = context,
          dependencies = object : StatusSettingsComponent.Dependencies {
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val output: (StatusSettingsComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: StatusSettingsComponent.Output) {
              // GoToAccountDetails is the only push in this class that passes selectAccountInfo;
              // accountInfoChild later reads it back from the AccountInfo configuration on the
              // stack.
              when (output) {
                is StatusSettingsComponent.Output.Back -> navigation.pop()
                is StatusSettingsComponent.Output.Error -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.ERROR,
                )

                StatusSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is StatusSettingsComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )

                is StatusSettingsComponent.Output.GoToAccountDetails -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = data.store,
                    user = data.user,
                    selectAccountInfo = output.selectAccountInfo,
                  ),
                )

                is StatusSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is StatusSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is StatusSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is StatusSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is StatusSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.PrintingInfo -> {
        // Print settings get checkInRepository, utilRepository and organizationRepository. Their
        // handler maps Warning and Success to notifications and turns each settings output into a
        // push.
        val component = PrintSettingsComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          context = context,
          dependencies = object : PrintSettingsComponent.Dependencies {
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val utilRepository: UtilRepository = this@DashboardComponentImpl.utilRepository
            override val organizationRepository: OrganizationRepository = this@DashboardComponentImpl.organizationRepository
            override val output: (PrintSettingsComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: PrintSettingsComponent.Output) {
              when (output) {
                is PrintSettingsComponent.Output.Back -> navigation.pop()
                is PrintSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is PrintSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is PrintSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is PrintSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is PrintSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is PrintSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                is PrintSettingsComponent.Output.Warning -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.WARNING,
                )

                is PrintSettingsComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Inventory -> {
        // Inventory uses InventoryScreen as the root. The organization in Screen.Inventory is not
        // handed to the component; the screen gets it from state when composed.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = InventoryScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                InventoryContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      // WebApp is a data object, so this branch matches it by equality rather than with is. Its
      // component gets an empty Dependencies object.
      DashboardComponent.Screen.WebApp -> {
        val component = AdCentralTVComponent(
          componentContext = context,
          dependencies = object : AdCentralTVComponent.Dependencies {},
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              onBackPress = { /*no-op*/ },
            )
          },
        )
      }

      is DashboardComponent.Screen.Users -> {
        // Users is in the default feature set, so it is allowed whenever the server returns no
        // permissions.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = UsersScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              childContent = {
                UsersContent(it)
              },
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.TerminalSettings -> {
        // Terminal settings receive only checkInRepository. Their Success output becomes a
        // notification, and the other settings outputs push screens built from the values the
        // child sends.
        val component = TerminalSettingsComponent(
          user = screen.user,
          store = screen.store,
          organization = screen.organization,
          context = context,
          dependencies = object : TerminalSettingsComponent.Dependencies {
            override val checkInRepository: CheckInRepository = this@DashboardComponentImpl.checkInRepository
            override val output: (TerminalSettingsComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: TerminalSettingsComponent.Output) {
              when (output) {
                is TerminalSettingsComponent.Output.AccountInfo -> navigation.push(
                  DashboardComponent.Screen.AccountInfo(
                    store = output.store,
                    user = output.user,
                  ),
                )

                is TerminalSettingsComponent.Output.Back -> navigation.pop()
                is TerminalSettingsComponent.Output.LogOut -> this@DashboardComponentImpl.output(
                  DashboardComponent.Output.LogOut,
                )

                is TerminalSettingsComponent.Output.PrintingSettings -> navigation.push(
                  DashboardComponent.Screen.PrintingInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is TerminalSettingsComponent.Output.StatusAutomation -> navigation.push(
                  DashboardComponent.Screen.StatusInfo(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                    statusId = 0,
                  ),
                )

                is TerminalSettingsComponent.Output.Success -> sendNotification(
                  title = output.title,
                  message = output.message,
                  type = NotificationType.SUCCESS,
                )

                is TerminalSettingsComponent.Output.TerminalSettings -> navigation.push(
                  DashboardComponent.Screen.TerminalSettings(
                    store = output.store,
                    organization = output.organization,
                    user = output.user,
                  ),
                )

                is TerminalSettingsComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            val title = remember { data.store.name }
            Feature(
              component = component,
              title = title,
              isFullScreen = true,
            )
          },
        )
      }

      is DashboardComponent.Screen.Expenses -> {
        // Expenses passes both a resource title and childContent. Feature prefers childContent, so
        // the component renders through ExpensesContent under that title.
        val component = VoyagerComponent(
          componentContext = context,
          dependencies = object : VoyagerComponent.Dependencies {
            override val rootScreen = ExpensesScreen()

            override val goToSettings: VoyagerComponent.GoToSettings
              get() = VoyagerGoToSettings

            override val output: (VoyagerComponent.Output) -> Unit = ::handleOutput

            private fun handleOutput(output: VoyagerComponent.Output) {
              when (output) {
                VoyagerComponent.Output.GetUserInfo -> getUserInfo()
                is VoyagerComponent.Output.ReportBug -> model.onCreateUserFeedback(reason = output.reason)
                is VoyagerComponent.Output.SetLanguage -> model.onSetLanguage(lang = output.lang)
                VoyagerComponent.Output.Pop -> navigation.pop()
                is VoyagerComponent.Output.UpdateStore -> data = data.copy(store = output.store)
                VoyagerComponent.Output.ChangeStore -> this@DashboardComponentImpl.output(DashboardComponent.Output.ChangeStore)
                VoyagerComponent.Output.LogOut -> this@DashboardComponentImpl.output(DashboardComponent.Output.LogOut)
              }
            }
          },
        )
        asContent(
          component = component,
          content = {
            Feature(
              component = component,
              title = stringResource(AR.strings.expenses),
              isFullScreen = true,
              childContent = { ExpensesContent(it) },
            )
          },
        )
      }
    }

    // The safe-call chain makes this a no-op while no diagnostic child is stored in state or its
    // model is null.
    private fun stopDiagnosticTestJobs() {
        data
            .testBatchComponent
            ?.model
            ?.onStopTestingBatchTestJobs()
    }

    // Does nothing while testCheckInComponent or its model is null.
    private fun stopCheckInTestJobs() {
        data.testCheckInComponent?.model?.onStopCheckInTestJobs()
    }

    // Runs the device test for the given udid, records it as an IPHONE device test with no
    // check-in id, and on success uploads the raw log files under the new test id. modelName and
    // osVersion are asserted with !!, so a result missing either throws before any request is
    // sent.
    private suspend fun testDevice(udid: String) {
        val runDeviceTestResult = deviceDataRepository.runTest(udid = udid)
        // External and manual diagnostics are sent as freshly constructed IOS() instances; every
        // other section is copied from the test result as returned.
        CreateDeviceTestRequest(
            deviceTest = NewDeviceTest(
                checkInId = null,
                storeId = data.store.verifiedId(),
                deviceId = udid,
                deviceType = DeviceTypes.IPHONE.value,
                deviceManufacturer = "Apple",
                deviceModel = runDeviceTestResult.basicInfo.modelName!!,
                version = runDeviceTestResult.basicInfo.osVersion!!.toString(),
                results = TestResponse.RunTestResponse(
                    udid = udid,
                    basicInfo = runDeviceTestResult.basicInfo,
                    deviceStatusInfo = runDeviceTestResult.deviceStatusInfo,
                    capabilitiesInfo = runDeviceTestResult.capabilitiesInfo,
                    accountLocksInfo = runDeviceTestResult.accountLocksInfo,
                    batteryStatusInfo = runDeviceTestResult.batteryStatusInfo,
                    partsVerificationInfo = runDeviceTestResult.partsVerificationInfo,
                    deviceOptionsInfo = runDeviceTestResult.deviceOptionsInfo,
                    internalDiagnosticTestsInfo = runDeviceTestResult.internalDiagnosticTestsInfo,
                    externalDiagnosticsInfo = DeviceExternalDiagnosticsInfo.IOS(),
                    manualDiagnosticsInfo = DeviceManualDiagnosticsInfo.IOS(),
                ),
            ),
        ).run {
            checkInRepository
                .createCheckInTest(this)
                .run {
                    // Error returns from testDevice itself, because run is inline and the return
                    // is non-local. No raw data is uploaded, and the log files stay in place for a
                    // later call.
                    when (this) {
                        is CheckInTestResult.Error -> return
                        is CheckInTestResult.Success -> saveRawData(deviceTestId = deviceTest.id)
                    }
                }
        }
    }

    // listFiles returns null when the directory is missing or cannot be read, which becomes an
    // empty list and so nothing to do. Each file's size is read and turned into an UPLOADED or
    // ERROR status before any upload starts.
    private suspend fun saveRawData(deviceTestId: Int) {
        (rawDataDirectory.listFiles()?.map { file ->
            val sizeInMb = FileDownloader.getFileSize(file.absolutePath)
            LocalDeviceCheckInFile(
                filePath = file.absolutePath,
                // Files of 3 MB or more are marked as failed.
                status = if (sizeInMb < 3.0) FileStatus.UPLOADED else FileStatus.ERROR,
                fileName = file.name,
            )
        } ?: emptyList())
            .takeUnless { it.isEmpty() }
            ?.forEach { file ->
                val fileContent = FileDownloader.getFileContent(filePath = file.filePath)
                // Each file has its own try, so a failure on one is logged and the loop moves on.
                // The finally block runs on success, failure and cancellation alike.
                try {
                    fileContent
                        ?.takeIf { it.isNotEmpty() }
                        ?.run {
                            // Retries follow shouldRetrySave. Waits start at 30 seconds and are capped
                            // at 30 minutes, so one file can hold up the loop for a long time.
                            Retry.retryOnException(
                                initialDelay = 30.seconds,
                                maxDelay = 30.minutes,
                                backoff = Backoff.EXPONENTIAL, // Exponential backoff strategy.
                                shouldRetry = { e, retries -> shouldRetrySave(e, retries) }, // Decides if the operation should be retried.
                            ) {
                                // The body reads data.store and encodes the file content to Base64
                                // on every attempt, so a store change during a long wait changes
                                // the store id sent. The whole file is held in memory both as
                                // bytes and as a string.
                                checkInRepository.uploadCheckInDeviceRawFile(CheckInDeviceLogsRequest(data.store.verifiedId(), deviceTestId, file.fileName, Base64.getEncoder().encodeToString(fileContent)))
                            }
                        }
                } catch (e: Exception) {
                    // Cancellation is rethrown instead of logged, so a cancelled coroutine stops
                    // the loop; the finally block still deletes this file first.
                    e.throwIfCancellation()
                    logger.w(e)
                } finally {
                    // Deletes the local file after every outcome, including empty or null content
                    // and exhausted retries, so a later call does not see it again unless the
                    // delete itself fails.
                    File(file.filePath).delete()
                }
            }
    }

    // Turns the state Value into a cold Flow of the store, and each collector registers its own
    // observer, which gets the current value on subscription. trySend drops a value rather than
    // block when the channel buffer is full, and awaitClose cancels the observer when collection
    // stops. distinctUntilChanged skips a store equal to the previous one, so changes to other
    // fields emit nothing.
    fun storeFlow(): Flow<Store> = callbackFlow {
        val observer = state.observe { state ->
            trySend(state.store)
        }
        awaitClose { observer.cancel() }
    }.distinctUntilChanged()

// Compose content builders that render the diagnostic and voyager screens from the dashboard state.
    @Composable
    private fun diagnosticContent(
        component: DiagnosticComponent,
        stateDelegate: State<DashboardComponent.State>,
    ) {
        // The caller passes state.subscribeAsState(), so reading through this delegate recomposes
        // the diagnostic screen on any dashboard state change.
        val dashboardState by stateDelegate
        val model = component.model
        // canAcceptCard is true only for READY_FOR_CHARGES_PAYOUTS and READY_FOR_PAYMENTS, and any
        // other stripe status gives false. organizationHasCheckin is true when CHECK_INS is among
        // the allowed features.
        DiagnosticComposable(
            model = model,
            totalOutletsReporting = dashboardState.totalStores,
            appVersion = dashboardState.appVersion,
            canAcceptCard = dashboardState.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS,
            ),
            organizationHasCheckin = dashboardState.featuresAllowed.any {
                it == CheckinFeatureTypes.CHECK_INS
            },
        )
    }

    // Takes the same flags as diagnosticContent, but subscribes to state itself and adds store,
    // user and organization, which the Voyager screens take from state rather than from their
    // configuration.
    @Composable
    private fun VoyagerComponent.voyagerContent(component: VoyagerComponent) {
        val dashboardState by state.subscribeAsState()
        val model = component.model
        VoyagerComposable(
            model = model,
            store = dashboardState.store,
            user = dashboardState.user,
            organization = dashboardState.organization,
            totalOutletsReporting = dashboardState.totalStores,
            appVersion = dashboardState.appVersion,
            canAcceptCard = dashboardState.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS,
            ),
            organizationHasCheckin = dashboardState.featuresAllowed.any {
                it == CheckinFeatureTypes.CHECK_INS
            },
        )
    }

    /**
     * showStatusAutomation is read from LocalShowStatusAutomation rather than computed from
     * featuresAllowed as in the other Voyager variants. It reflects whatever an enclosing provider
     * supplies, or the local's default when none does.
     */
    @Composable
    private fun voyagerStatusContent(component: VoyagerComponent, child: VoyagerComponent) {
        // Example: a stripe status of READY_FOR_PAYMENTS makes showStripeSetup true, and any
        // status outside the two listed values makes it false.
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = LocalShowStatusAutomation.current
        )
    }

    // showStatusAutomation here comes from featuresAllowed. With the default feature list it is
    // true, because CHECK_INS is not among the four excluded entries.
    @Composable
    private fun voyagerCheckInsContent(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS }
        )
    }

    // Example: featuresAllowed [DIAGNOSTICS, INVENTORY] gives showStatusAutomation false, and a
    // stripe status of READY_FOR_CHARGES_PAYOUTS gives showStripeSetup true.
    @Composable
    private fun voyagerCheckInsContentAlt(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS }
        )
    }

    // The arguments are named, so they bind to the local VoyagerComposable below, which passes
    // totalStores, showStripeSetup and showStatusAutomation on through its defaulted trailing
    // parameters.
    @Composable
    private fun voyagerCheckInsContentLast(component: VoyagerComponent, child: VoyagerComponent) {
        val viewState by state.subscribeAsState()
        return VoyagerComposable(
            model = component.model,
            store = viewState.store,
            user = viewState.user,
            organization = viewState.organization,
            totalStores = viewState.totalStores,
            appVersion = viewState.appVersion,
            showStripeSetup = listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            ).contains(viewState.stripeStatus),
            showStatusAutomation = viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS }
        )
    }

    @Composable
    private fun settingsContent(
        component: AdCentralSettingsComponent, child: AdCentralSettingsComponent
    ) {
        // Subscribed here so the values provided below are recomputed whenever the dashboard state
        // changes.
        val viewState by state.subscribeAsState()
        // These values reach only AdCentralSettingsComposable and its descendants. The bug-report
        // lambda is remembered per component instance, so recomposition keeps the same function
        // object and readers of LocalReportBug are not invalidated on every pass.
        return CompositionLocalProvider(
            LocalTotalStores provides viewState.totalStores,
            LocalAppVersion provides viewState.appVersion,
            LocalEnableTerminalSettings provides (viewState.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS)),
            LocalShowStatusAutomation provides viewState.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
            LocalReportBug provides remember(this@DashboardComponentImpl) { { feedback: String -> model.onCreateUserFeedback(feedback) } }
        ) {
            // Called as an extension on the child's model, inside the provider, so it reads the
            // five locals set above.
            component.model.AdCentralSettingsComposable()
        }
    }

// The child builders that compose the account info, status and print settings screens,
// and the language handler.
    // Forwards the language picked in a settings screen to the model.
    private fun onLanguageSelected(language: String) {
        model.onSetLanguage(language)
    }

    // screen is cast to AccountInfo, so passing any other configuration throws ClassCastException.
    // Feature passes either the topmost AccountInfo from the stack or a new one built from data,
    // so the cast holds on that path.
    @Composable
    private fun accountInfoChild(
        component: AccountInfoSettingsComponent,
        screen: DashboardComponent.Screen
    ) {
        val state by this.state.subscribeAsState()
        // selectAccountInfo comes from the configuration that opened the screen. A push from
        // StatusSettings' GoToAccountDetails sets it, and the other pushes leave the constructor
        // default.
        val pickAccountInfo =
            (screen as DashboardComponent.Screen.AccountInfo).selectAccountInfo

        // Provides the same five locals as settingsContent from the current state.
        // contains(CHECK_INS) gives the same result as the any checks used elsewhere, and the
        // bug-report lambda is remembered with this component as its key.
        CompositionLocalProvider(
            LocalTotalStores provides state.totalStores,
            LocalAppVersion provides state.appVersion,
            LocalEnableTerminalSettings provides (state.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            )),
            LocalShowStatusAutomation provides (state.featuresAllowed.contains(CheckinFeatureTypes.CHECK_INS)),
            LocalReportBug provides remember(this) { { text: String -> model.onCreateUserFeedback(text) } },
        ) {
            AccountInfoSettingsComposable(
                model = component.model,
                selectAccountInfo = pickAccountInfo
            )
        }
    }

    // Wraps the status settings screen in the same five locals as accountInfoChild, recomputed
    // from state on each change.
    @Composable
    private fun statusChild(component: StatusSettingsComponent) {
        val state by this.state.subscribeAsState()

        CompositionLocalProvider(
            LocalTotalStores provides state.totalStores,
            LocalAppVersion provides state.appVersion,
            LocalEnableTerminalSettings provides (state.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            )),
            LocalShowStatusAutomation provides (state.featuresAllowed.contains(CheckinFeatureTypes.CHECK_INS)),
            LocalReportBug provides remember(this) { { text: String -> model.onCreateUserFeedback(text) } },
        ) {
            StatusSettingsComposable(model = component.model)
        }
    }

    // The same five locals again, around printSettingsContent rather than a direct call to the
    // print composable.
    @Composable
    private fun printSettingsChild(component: PrintSettingsComponent) {
        val state by this.state.subscribeAsState()

        CompositionLocalProvider(
            LocalTotalStores provides state.totalStores,
            LocalAppVersion provides state.appVersion,
            LocalEnableTerminalSettings provides (state.stripeStatus in listOf(
                StripeStatusLink.READY_FOR_CHARGES_PAYOUTS,
                StripeStatusLink.READY_FOR_PAYMENTS
            )),
            LocalShowStatusAutomation provides (state.featuresAllowed.contains(CheckinFeatureTypes.CHECK_INS)),
            LocalReportBug provides remember(this) { { text: String -> model.onCreateUserFeedback(text) } },
        ) {
            printSettingsContent(component = component)
        }
    }

    // Renders the print settings screen from the child's model alone and reads no dashboard state
    // itself.
    @Composable
    private fun printSettingsContent(component: PrintSettingsComponent) {
        PrintSettingsComposable(component.model)
    }

    @Composable
    private fun voyagerContentFirst(
        component: VoyagerComponent,
        target: VoyagerComponent,
    ) {
        // Every Voyager feature screen renders through this function, so reading through this
        // delegate recomposes all of them on any dashboard state change.
        val state by this.state.subscribeAsState()
        // The positional arguments bind to the local VoyagerComposable in order: model, store,
        // user, organization, totalStores, appVersion, showStripeSetup, showStatusAutomation. The
        // trailing three then default from these, e.g. totalOutletsReporting = totalStores.
        VoyagerComposable(
            component.model,
            state.store,
            state.user,
            state.organization,
            state.totalStores,
            state.appVersion,
            state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS),
            state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
        )
    }

    // Draws the web app screen from its own model. No dashboard state is read here, so state
    // changes do not recompose it through this function.
    @Composable
    private fun adCentralTVContent(
        component: AdCentralTVComponent,
        target: AdCentralTVComponent,
    ) {
        AdCentralTVComposable(component.model)
    }

    // Makes the same positional call as voyagerContentFirst, with state read through its own
    // subscription.
    @Composable
    private fun voyagerContentSecond(
        component: VoyagerComponent,
        target: VoyagerComponent,
    ) {
        val state by this.state.subscribeAsState()
        VoyagerComposable(
            component.model,
            state.store,
            state.user,
            state.organization,
            state.totalStores,
            state.appVersion,
            state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS),
            state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
        )
    }

    @Composable
    private fun terminalSettingsContent(
        component: TerminalSettingsComponent,
        target: TerminalSettingsComponent,
    ) {
        val state by this.state.subscribeAsState()
        // Unlike the other child builders, the LocalReportBug lambda here is not wrapped in
        // remember, so each recomposition provides a new function instance and readers of that
        // local recompose with it.
        CompositionLocalProvider(
            LocalTotalStores provides state.totalStores,
            LocalAppVersion provides state.appVersion,
            LocalEnableTerminalSettings provides (state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS)),
            LocalShowStatusAutomation provides state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
            LocalReportBug provides { feedback: String -> model.onCreateUserFeedback(feedback) },
        ) {
            // Runs the terminal settings screen inside the provider, so it reads the locals set
            // above.
            TerminalSettingsComposable(component.model)
        }
    }

    // The same positional call again as voyagerContentFirst and voyagerContentSecond, with its own
    // subscription to state.
    @Composable
    private fun voyagerContentThird(
        component: VoyagerComponent,
        target: VoyagerComponent,
    ) {
        val state by this.state.subscribeAsState()
        VoyagerComposable(
            component.model,
            state.store,
            state.user,
            state.organization,
            state.totalStores,
            state.appVersion,
            state.stripeStatus in listOf(StripeStatusLink.READY_FOR_CHARGES_PAYOUTS, StripeStatusLink.READY_FOR_PAYMENTS),
            state.featuresAllowed.any { it == CheckinFeatureTypes.CHECK_INS },
        )
    }

    // Saving raw data is retried only on GraphQL server errors, for fewer than 25 attempts.
    private fun shouldRetrySave(e: Throwable, retries: Int): Boolean =
        e is GraphQl && retries < 25

    // Read-only views of the router and the state for code outside this class; callers can observe
    // through them but cannot navigate or write.
    internal val stack: Value<ChildStack<DashboardComponent.Screen, @Composable () -> Unit>> get() = router
    internal val stateValue: Value<DashboardComponent.State> get() = state

    /** Frames one feature: its own content when given, else the screen that draws the component. */
    @Composable
    private fun <T : Any> Feature(
        component: T,
        title: String? = null,
        isFullScreen: Boolean = false,
        onBackPress: () -> Unit = {},
        childContent: (@Composable (T) -> Unit)? = null,
    ) = FeatureFrame(title, isFullScreen) {
        // Branch order matters. childContent is checked first, so Voyager features that pass it
        // never reach the VoyagerComponent branch, and a component that matches no branch leaves
        // the frame empty.
        when {
            childContent != null -> childContent(component)
            component is LoadingDashboardComponent -> loadingDashboardContent(component)
            // Passes a State from subscribeAsState, which diagnosticContent reads by delegation.
            component is DiagnosticComponent -> diagnosticContent(component, state.subscribeAsState())
            component is AdCentralSettingsComponent -> settingsContent(component, component)
            // Picks the topmost AccountInfo configuration on the stack, or a new one from data
            // when none is present. Example: with AccountInfo(selectAccountInfo = a) below a
            // StatusInfo below AccountInfo(b), both account children read b. router.value is read
            // directly, not through subscribeAsState, so this lookup is redone only when something
            // else recomposes the frame.
            component is AccountInfoSettingsComponent -> accountInfoChild(
                component,
                router.value.items.map { it.configuration }.lastOrNull { it is DashboardComponent.Screen.AccountInfo }
                    ?: DashboardComponent.Screen.AccountInfo(data.store, data.user),
            )
            component is StatusSettingsComponent -> statusChild(component)
            component is PrintSettingsComponent -> printSettingsChild(component)
            component is TerminalSettingsComponent -> terminalSettingsContent(component, component)
            component is AdCentralTVComponent -> adCentralTVContent(component, component)
            // A VoyagerComponent without childContent falls back to voyagerContentFirst, the same
            // builder the named content functions use.
            component is VoyagerComponent -> voyagerContentFirst(component, component)
        }
    }

    // Each module shows its root screen in its own Voyager navigator.
    @Composable private fun TicketsContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    // All thirteen of these wrappers make the same call; the names only mark which feature branch
    // in resolveChild uses each one. The feature screens therefore differ by their rootScreen, not
    // by their content builder.
    @Composable private fun FinancialsContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun ExpensesContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun TradeInsContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun LeadsDashboardContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun LeadsManagerDashboardContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun LeadsRepairDashboardContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun ReviewsManagerDashboardContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun ReportsManagerDashboardContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun ReplyCentralContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun CustomerContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun InventoryContent(component: VoyagerComponent) = voyagerContentFirst(component, component)
    @Composable private fun UsersContent(component: VoyagerComponent) = voyagerContentFirst(component, component)

    /** The base VoyagerComposable under the argument names the content builders above use. */
    @Composable
    private fun VoyagerComposable(
        model: VoyagerComponent.Model,
        store: Store,
        user: User,
        organization: Organization,
        totalStores: Int = 1,
        appVersion: String,
        showStripeSetup: Boolean = false,
        showStatusAutomation: Boolean = false,
        totalOutletsReporting: Int = totalStores,
        canAcceptCard: Boolean = showStripeSetup,
        organizationHasCheckin: Boolean = showStatusAutomation,
    ) = model.VoyagerComposable(store, user, organization, totalOutletsReporting, appVersion, canAcceptCard, organizationHasCheckin)
}
