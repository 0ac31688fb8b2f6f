/*
 * Starts the program as its entry point does and drives it end to end against StandInBackend. Root
 * builds RootDependencies and a RootComponent on the UI thread, resumes its lifecycle and records
 * each language the component reports. Its helpers then wait on the root's child stack until a
 * given screen, a child component or a settled dashboard appears. Each test sets up server state
 * through StandInBackend.signedInStore and its control routes, then acts through component models
 * on the UI thread or by clicking text in an OffScreen rendering of RootComposable. It checks
 * model state, repository reads or what is shown, and tests that change system properties or
 * server settings put them back in finally blocks.
 */
package com.ralrovio.checkin.dashboard

import com.ralrovio.checkin.find
import androidx.compose.ui.semantics.SemanticsProperties
import com.adcentral.localization.MR
import com.ralrovio.checkin.OffScreen
import com.ralrovio.checkin.RootComposable
import com.ralrovio.checkin.base.AdCentralTheme
import java.nio.file.Files
import java.awt.Rectangle
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import com.ralrovio.checkin.WindowKeyListener
import com.ralrovio.checkin.centredWindowState
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import com.adcentral.client.model.checkin.CheckinFeatureTypes
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.resume
import com.ralrovio.checkin.BuildKonfig
import com.ralrovio.checkin.Dependencies
import com.ralrovio.checkin.RootComponent
import com.ralrovio.checkin.RootDependencies
import com.ralrovio.checkin.StandInBackend
import com.ralrovio.checkin.awaitValue
import com.ralrovio.checkin.base.organization.StoreSelectorComponent
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ClientUpdateStatus
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.auth.AuthResult
import com.ralrovio.checkin.server.ProductionServerConfig
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.login.LoginComponent
import com.ralrovio.checkin.login.LoginFlow
import com.ralrovio.checkin.login.LoginFlow.Companion.newUser
import com.ralrovio.checkin.onUi
import com.ralrovio.checkin.reviews.post
import com.ralrovio.checkin.users.UsersScreenModel
import com.ralrovio.checkin.model.Language
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.model.user.UserIsReadyResult
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The program's start as CheckItInMain builds it: the real RootDependencies and RootComponent over the stand-in. */
class Root {
    /**
     * A copy-on-write list, so the test thread can read it while the component's language callback
     * appends to it.
     */
    val languages = CopyOnWriteArrayList<String>()
    /**
     * Assigned inside the onUi block that builds root, so it is set once construction ends. Tests
     * use it to provide the composition's dependencies and to read the service client's state.
     */
    lateinit var deps: RootDependencies
    /**
     * Reading StandInBackend.server first forces it to initialize before RootDependencies is
     * created; the value itself is discarded.
     */
    val root: RootComponent = StandInBackend.server.let {
        onUi {
            val lifecycle = LifecycleRegistry()
            deps = RootDependencies()
            // The lifecycle is resumed only after the component exists, so any work the component
            // starts on resume sees a fully built root.
            RootComponent(DefaultComponentContext(lifecycle), deps, "test") { languages += it }.also { lifecycle.resume() }
        }
    }

    /**
     * Waits until the active child's configuration is a T, then casts it. The function is inline
     * so that T stays reified for the is-check.
     */
    inline fun <reified T : RootComponent.Screen> awaitScreen(): T =
        awaitValue({ root.model.child.value.active.configuration }) { it is T } as T

    /**
     * Searches the active child instance with find for a component of class T and waits until one
     * is found. The non-null predicate is what makes the !! safe.
     */
    inline fun <reified T : Any> child(): T =
        awaitValue({ find(root.model.child.value.active.instance, T::class.java, 3) }) { it != null }!!

    /**
     * The active dashboard once it loaded its modules and stayed active for 2 s: at the start each
     * Login that signs in hands the root an Authorized output, and the root's handler for each
     * opens a dashboard, so the first one drawn may be replaced.
     */
    fun dashboard(): DashboardComponentImpl {
        // seen holds the last instance observed and since the time it was first observed. A
        // different instance, or null in between, restarts the 2 s count. For example, dashboard A
        // appears at 0 s and B replaces it at 1.5 s, so B is returned at 3.5 s at the earliest.
        var seen: DashboardComponentImpl? = null
        var since = 0L
        // takeIf makes a dashboard whose featuresAllowed is still empty count as absent, so only a
        // dashboard with its modules loaded can start the timer.
        return awaitValue({ find(root.model.child.value.active.instance, DashboardComponentImpl::class.java, 3)?.takeIf { it.model.state.value.featuresAllowed.isNotEmpty() } }) { dashboard ->
            if (dashboard !== seen) { seen = dashboard; since = System.currentTimeMillis() }
            dashboard != null && System.currentTimeMillis() - since >= 2_000
        }!!
    }
}

class StartTest {
    @Test
    fun savedSessionIsResumedUntilSignOut() {
        // A store whose owner is already signed in. The first Root must reach that store's
        // dashboard without any login step.
        val owner = StandInBackend.signedInStore()
        val first = Root().dashboard()
        assertEquals(owner.store.id, first.model.state.value.store.id)
        // A second start over the same saved session must land on the same store again.
        val again = Root()
        assertEquals(owner.store.id, again.dashboard().model.state.value.store.id)

        onUi { again.root.model.onSignOutClick() }
        again.awaitScreen<RootComponent.Screen.Login>()
        // A new Dependencies reads the saved session from scratch, so the Error result shows that
        // sign-out cleared the session itself and not just the screen.
        assertIs<UserIsReadyResult.Error>(runBlocking { Dependencies().userRepository.userIsReady() })
    }

    @Test
    fun missingDriversAreInstalledFromTheDashboardWhichShowsTheLogo() {
        // Points the driver installer at an empty temporary directory, so the no-drivers alert
        // appears and the files it installs can be listed. The property is cleared in finally.
        val drivers = Files.createTempDirectory("drivers").toFile()
        System.setProperty("checkin.drivers.dir", drivers.path)
        try {
            val owner = StandInBackend.signedInStore()
            // the organization's logo, put in the stand-in by its control route (nothing in the program uploads one)
            val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            StandInBackend.control("store/${owner.store.id}", """{"logo":"${Base64.getEncoder().encodeToString(png)}"}""")
            val start = Root()
            val dashboard = start.dashboard()
            // use closes the off-screen window even when an assertion inside fails.
            OffScreen { start.deps.provide { AdCentralTheme { RootComposable(start.root.model) } } }.use { screen ->
                screen.click(MR.strings.base_alert_no_drivers_cont.localized())
                screen.node(MR.strings.base_alert_drivers_installed_title.localized())
                // Exactly these two entries, and nothing else, must end up in the directory.
                assertEquals(setOf("Apple Mobile Device Support", "Bonjour"), drivers.list()!!.toSet())
                assertEquals(false, dashboard.model.state.value.showDriversNotInstalled)
                // The logo loads on its own schedule, so the test waits for it, then checks that
                // the decoded image is the 40×20 one uploaded.
                assertEquals(40 to 20, awaitValue({ dashboard.model.state.value.logo }) { it != null }!!.let { it.width to it.height })
                screen.node("organization logo")
            }
        } finally {
            System.clearProperty("checkin.drivers.dir")
        }
    }

    @Test
    fun settingsHubOpensFromTheNavbar() {
        StandInBackend.signedInStore()
        val start = Root()
        val dashboard = start.dashboard()
        // Reads the dashboard's active configuration fresh on each call. feature records the
        // module shown before Settings opens.
        val screen = { dashboard.model.child.value.active.configuration }
        val feature = screen()
        OffScreen { start.deps.provide { AdCentralTheme { RootComposable(start.root.model) } } }.use { window ->
            window.click(MR.strings.base_settings.localized())
            awaitValue(screen) { it is DashboardComponent.Screen.Settings }
            // each tile's picture (a class-path image) is drawn: Kamel's Image, which carries the title as its description, shows only once loaded
            listOf(MR.strings.settings_application_account_info, MR.strings.settings_application_account_status, MR.strings.settings_application_account_printing)
                .forEach { tile -> window.node(tile.localized()) { SemanticsProperties.ContentDescription in it.config } }
            window.click(MR.strings.settings_application_back.localized())
            // The identity check (===) requires Back to return to the very configuration object
            // shown before Settings, not a new one that is merely equal to it.
            awaitValue(screen) { it === feature }
            window.click(MR.strings.base_settings.localized())
            // The printing tile opens its screen directly from the hub.
            window.click(MR.strings.settings_application_account_printing.localized())
            awaitValue(screen) { it is DashboardComponent.Screen.PrintingInfo }
        }
    }

    @Test
    @OptIn(InternalComposeUiApi::class)
    fun logsWindowOpensBesideTheMainWindowAtOnce() {
        // Builds the main window state inside a 1600×1000 area. The listener is then called
        // directly with an Alt+Shift+D key-down.
        val main = centredWindowState(Rectangle(0, 0, 1600, 1000))
        val logs = WindowState()
        val shown = mutableStateOf(false)
        WindowKeyListener(mutableStateOf(true), shown, main, logs)(KeyEvent(Key.D, KeyEventType.KeyDown, isAltPressed = true, isShiftPressed = true))
        // Both the shown flag and the logs position must be set by that one call, with no
        // recomposition or wait in between.
        assertEquals(true to WindowPosition(1600.dp, 0.dp), shown.value to logs.position)
    }

    @Test
    fun dashboardOffersTheStripeSetUpUntilTheAccountIsReady() {
        val owner = StandInBackend.signedInStore()
        val start = Root()
        start.dashboard()
        OffScreen { start.deps.provide { AdCentralTheme { RootComposable(start.root.model) } } }.use { screen ->
            screen.click("Set up card payments")
            screen.node("Create a Stripe account for this store to take card payments.")
            screen.click("Cancel")
            // After Cancel, the test waits until the card-payments dialog is gone before opening
            // it again.
            awaitValue({ screen.shows("Card payments") }) { !it }
            // an account made meanwhile (as Continue makes it, then opening a browser not at hand here) is to be finished
            runBlocking { owner.deps.paymentsRepository.createStripeAccount(owner.store.id, owner.store.organizationId) }
            screen.click("Set up card payments")
            screen.node("Finish setting up the store's Stripe account.")
            screen.click("Cancel")

            // Marking the account ready on the server must remove the offer from the running
            // dashboard, with no restart.
            StandInBackend.control("store/${owner.store.id}", """{"stripeReady":true}""")
            awaitValue({ screen.shows("Set up card payments") }) { !it }
        }
    }

    @Test
    fun ownerPicksAStoreAndChangesIt() {
        val owner = StandInBackend.signedInStore()
        // A second store in the owner's organization, then activated. With two active stores, the
        // start goes to the store selector instead of a dashboard.
        val second = runBlocking {
            owner.deps.organizationRepository.createOrganizationAndStore(owner.organization.id, StoreEntity(name = "Second", email = owner.user.email, countryName = "United States"))
        }
        StandInBackend.control("store/${second.id}", """{"active":true}""")
        val flow = Root()
        // Both lists are sorted because the selector's order is not what is being tested.
        assertEquals(listOf(owner.store.id, second.id).sorted(), flow.awaitScreen<RootComponent.Screen.StoreSelector>().stores.map { it.id }.sorted())
        flow.child<StoreSelectorComponent>().let { onUi { it.model.onSelectedStore(second) } }
        val dashboard = flow.dashboard()
        assertEquals(second.id, dashboard.model.state.value.store.id)
        // totalStores counts both stores, not only the one selected.
        assertEquals(2, dashboard.model.state.value.totalStores)

        // a name edited meanwhile (a slip mended) stays when the next dashboard opens and sends its last-seen time
        runBlocking { owner.deps.userRepository.update(owner.user.copy(firstName = "Anan")) }
        runBlocking { owner.deps.userRepository.update(owner.user.copy(firstName = "Anna")) }
        // The store's last-seen time before the switch; the test later waits for it to grow.
        val before = runBlocking { owner.deps.organizationRepository.getStore(owner.store.id) }.lastSeen!!
        // The dashboard's ChangeStore output must send the root back to the selector.
        onUi { dashboard.output(DashboardComponent.Output.ChangeStore) }
        flow.awaitScreen<RootComponent.Screen.StoreSelector>()
        flow.child<StoreSelectorComponent>().let { onUi { it.model.onSelectedStore(owner.store) } }
        assertEquals(owner.store.id, flow.dashboard().model.state.value.store.id)
        awaitValue({ runBlocking { owner.deps.organizationRepository.getStore(owner.store.id) }.lastSeen!! }) { it > before }
        // The final name must be the corrected one. Opening the next dashboard and writing
        // last-seen must not bring back the earlier "Anan".
        assertEquals("Anna Lee", runBlocking { owner.deps.userRepository.get() }.let { "${it.firstName} ${it.lastName}" })
    }

    @Test
    fun invitedUserSeesOnlyTheModulesGiven() {
        val owner = StandInBackend.signedInStore()
        // nanoTime keeps the email, and the phone number built from its last 7 digits, unique
        // across runs against the same backend.
        val email = "invited${System.nanoTime()}@shop.test"
        runBlocking { owner.deps.serviceClient.user.sendInviteToStore(owner.store.id, email, listOf(CheckinFeatureTypes.INVENTORY), "en") }
        // Accepts the invite by signing up as that user and waits for Authorized. The Root started
        // next resumes this newest session.
        LoginFlow().apply { signIn(newUser(email, phone = System.nanoTime().toString().takeLast(7))) }.awaitOutput<LoginComponent.Output.Authorized>()
        val dashboard = Root().dashboard()
        // The list must hold exactly the one module granted in the invite.
        assertEquals(listOf(CheckinFeatureTypes.INVENTORY), dashboard.model.state.value.featuresAllowed)
        // With a single module, the dashboard opens straight into it.
        assertIs<DashboardComponent.Screen.Inventory>(awaitValue({ dashboard.model.child.value.active.configuration }) { it is DashboardComponent.Screen.Inventory })
    }

    @Test
    fun newLeadOpensTheLeadsOnceTheStoreHasTheLeadsAddOn() {
        val owner = StandInBackend.signedInStore()
        val dashboard = Root().dashboard()
        // Posts a lead through the public route and waits for a notification that carries an
        // action. The notification is cleared before its action runs, so the second call cannot
        // pick up the first one.
        val openNewLead = { name: String ->
            post("/leads/create", """{"repairStoreId":${owner.store.id},"customerName":"$name","phoneCode":"1","phoneNumber":"5550111","deviceBrand":"Google","deviceModel":"Pixel 7","deviceIssues":"cracked screen"}""")
            val notification = awaitValue({ dashboard.model.state.value.notification }) { it?.action != null }!!
            onUi { dashboard.model.initializeNotification(); notification.action!!() }
        }
        val users = UsersScreenModel(owner.store, owner.user, owner.deps.usersRepository, owner.deps.organizationRepository)
        // Reloads the users screen and waits for a finished load that has members, then returns
        // that state. Each call sees the store's current features.
        val offered = { users.load(); awaitValue({ users.state.value }) { !it.loading && it.members.isNotEmpty() } }
        assertEquals(false, CheckinFeatureTypes.LEADS_REPAIR_STORE in offered().storeFeatures)
        openNewLead("Lena Ortiz") // a module the owner has instead
        // Without the add-on, following the new-lead notification must not select the leads
        // module.
        awaitValue({ dashboard.model.state.value.selectedId }) { it != CheckinFeatureTypes.LEADS_REPAIR_STORE }

        StandInBackend.control("store/${owner.store.id}", """{"addOns":["LEADS_REPAIR_STORE"]}""")
        // The owner is the only member. Granting them the leads permission is possible only once
        // the add-on appears in the store's features.
        users.onToggleMemberPermission(offered().also { assertEquals(true, CheckinFeatureTypes.LEADS_REPAIR_STORE in it.storeFeatures) }.members.single(), CheckinFeatureTypes.LEADS_REPAIR_STORE)
        // Waits until the server has stored the permission, then posts a second lead.
        awaitValue({ runBlocking { owner.deps.organizationRepository.getUserFeaturePermissions(owner.store.id, owner.user.id) } }) { CheckinFeatureTypes.LEADS_REPAIR_STORE in it }
        openNewLead("Omar Haddad")
        awaitValue({ dashboard.model.child.value.active.configuration }) { it is DashboardComponent.Screen.LeadsRepairStore }
    }

    @Test
    fun webAppOpensAgainAfterAnotherModule() {
        StandInBackend.signedInStore()
        val dashboard = Root().dashboard()
        // Selects a module on the UI thread and waits until the dashboard's active configuration
        // is of the expected class.
        val open = { feature: CheckinFeatureTypes, screen: Class<*> ->
            onUi { dashboard.model.setFeature(feature) }
            awaitValue({ dashboard.model.child.value.active.configuration }) { screen.isInstance(it) }
        }
        open(CheckinFeatureTypes.WEB_APP, DashboardComponent.Screen.WebApp::class.java)
        open(CheckinFeatureTypes.INVENTORY, DashboardComponent.Screen.Inventory::class.java)
        // WEB_APP must open again after a different module has been shown in between.
        open(CheckinFeatureTypes.WEB_APP, DashboardComponent.Screen.WebApp::class.java)
    }

    @Test
    fun chosenLanguageIsAppliedAtTheNextStart() {
        // A separate Dependencies used only to read and reset the saved language. Resetting it to
        // English in finally keeps later tests starting in English.
        val deps = Dependencies()
        try {
            val first = Root()
            onUi { first.root.model.onSetLanguage("es") }
            assertEquals("es", deps.utilRepository.getLanguageSettings().locale)
            // A fresh start must report the saved language exactly once, and only that language.
            assertEquals(listOf("es"), Root().languages)
        } finally {
            deps.utilRepository.setLanguageSettings(Language("en"))
        }
    }

    @Test
    fun clientBelowTheMinimumVersionIsToldToUpdate() {
        StandInBackend.signedInStore()
        // Destructuring needs at least three dot-separated parts; with fewer it throws before the
        // try block.
        val (major, minor, patch) = BuildKonfig.clientVersion.split('.')
        try {
            // A minimum equal to the client's own version must leave the status UP_TO_DATE.
            StandInBackend.control("min-client-version", """{"version":"${BuildKonfig.clientVersion}"}""")
            val current = Root().apply { dashboard() }
            assertEquals(ClientUpdateStatus.UP_TO_DATE, current.deps.serviceClient.clientUpdateStatus.value)
            // compared part by part as numbers: x.y.(z+10) is above x.y.z though lower as text
            StandInBackend.control("min-client-version", """{"version":"$major.$minor.${patch.toInt() + 10}"}""")
            val old = Root()
            awaitValue({ old.deps.serviceClient.clientUpdateStatus.value }) { it == ClientUpdateStatus.FORCE_UPDATE }
        } finally {
            // Clears the minimum so later tests run with no version floor.
            StandInBackend.control("min-client-version", """{"version":null}""")
        }
    }

    @Test
    fun unreachableServerRaisesTheNetworkAlert() = runBlocking {
        // Every setting comes from ProductionServerConfig except the two base URLs, which point at
        // loopback port 1.
        val offline = object : ServerConfig by ProductionServerConfig {
            override val baseCheckInUrl = "http://127.0.0.1:1"
            override val baseAuthUrl = "http://127.0.0.1:1"
        }
        val client = CheckInServiceClient(offline, "integration", "test", "Desktop", {})
        // Starting undispatched runs first() up to its suspension at once, so it is already
        // collecting when signIn fails and cannot miss the error. If no error arrives within 10 s,
        // the test fails.
        val alert = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { client.networkError.first() } }
        assertIs<AuthResult.Error>(AuthRepository(client).signIn("nobody@shop.test", "secret-1"))
        alert.await()
    }

    @Test
    fun aModuleOpenedAgainIsNotStackedTwice() {
        StandInBackend.signedInStore()
        val dashboard = Root().dashboard()
        val open = { feature: CheckinFeatureTypes, screen: Class<*> ->
            onUi { dashboard.model.setFeature(feature) }
            awaitValue({ dashboard.model.child.value.active.configuration }) { screen.isInstance(it) }
        }
        open(CheckinFeatureTypes.INVENTORY, DashboardComponent.Screen.Inventory::class.java)
        open(CheckinFeatureTypes.CHECK_INS, DashboardComponent.Screen.CheckIns::class.java)
        open(CheckinFeatureTypes.INVENTORY, DashboardComponent.Screen.Inventory::class.java)
        // items is the dashboard's whole child stack. Comparing it with its distinct list fails if
        // any configuration class appears in it twice.
        val screens = dashboard.model.child.value.items.map { it.configuration::class }
        assertEquals(screens.distinct(), screens)
    }
}
