package com.ralrovio.checkin

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.adcentral.apiclient.base.AdCentralAuth
import java.lang.reflect.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import javax.swing.SwingUtilities
import com.adcentral.apiclient.base.AuthManager
import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.checkin.InventoryClient
import com.adcentral.apiclient.core.CustomerClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.core.OrganizationClient
import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.core.SystemSettingsClient
import com.adcentral.apiclient.core.UserClient
import com.adcentral.server.StandInServer
import com.adcentral.server.startStandInServer
import com.adcentral.server.url.AdCentralEnvironmentUrls
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.service.SignInResponse
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.ProductionServerConfig
import com.ralrovio.checkin.server.ServerConfig
import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.User
import com.ralrovio.checkin.model.organization.StoreEntity
import com.ralrovio.checkin.model.user.UserIsReadyResult
import com.ralrovio.checkin.server.model.user.UserSignUpRequest
import java.net.URI
import kotlinx.coroutines.runBlocking
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.flow.MutableStateFlow

/** The backend stand-in, started in this process, and the repositories built over it as RootDependencies builds them. */
object StandInBackend {
    val server: StandInServer by lazy {
        startStandInServer(0).also { System.setProperty(ServerConfig.URL_PROPERTY, it.url) }
    }

    /** Calls one of the stand-in's control routes (tests' own set-up) and answers the body. */
    fun control(path: String, json: String? = null): String {
        val request = HttpRequest.newBuilder(URI("${server.url}/control/$path"))
            .header("Content-Type", "application/json")
            .let { if (json == null) it.GET() else it.POST(HttpRequest.BodyPublishers.ofString(json)) }
            .build()
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
    }

    /**
     * A new owner who signed up, verified e-mail and phone, created an organization and store (activated by the
     * control route with [gates]) and signed in to that store, as the login and store-selector flow do.
     */
    fun signedInStore(deps: Dependencies = Dependencies(), gates: String = """{"active":true}"""): SignedInStore = runBlocking {
        val email = "owner${System.nanoTime()}@shop.test"
        deps.authRepository.signUp(UserSignUpRequest(email, "secret-1", "Ann", "Lee"))
        deps.authRepository.signIn(email, "secret-1")
        deps.userRepository.triggerEmailVerification()
        URI(Regex("\"link\":\"([^\"]+)\"").findAll(control("mails")).last().groupValues[1]).toURL().readText()
        val phone = System.nanoTime().toString().takeLast(7)
        deps.userRepository.triggerPhoneVerification("1", phone)
        deps.userRepository.verifyPhoneByCode(lastSmsCode(), "1", phone)
        deps.userRepository.userIsReady()
        val store = deps.organizationRepository.createOrganizationAndStore(0, StoreEntity(name = "Fix It", email = email, countryName = "United States"))
        control("store/${store.id}", gates)
        val ready = deps.userRepository.userIsReady() as UserIsReadyResult.Success
        deps.authRepository.signInWithCustomToken(deps.authRepository.requestCustomToken(store.id)!!)
        SignedInStore(deps, ready.user, ready.organization, ready.stores.first { it.id == store.id })
    }

    /** The last SMS code the stand-in "sent". */
    fun lastSmsCode(): String = Regex("\"code\":\"(\\d+)\"").findAll(control("sms-codes")).last().groupValues[1]
}

class SignedInStore(val deps: Dependencies, val user: User, val organization: Organization, val store: Store)

/** Waits (up to 10 s) until [read] gives a value [done] accepts, and answers it. */
fun <T> awaitValue(read: () -> T, done: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        val value = read()
        if (done(value)) return value
        if (System.currentTimeMillis() > end) throw AssertionError("timed out; last value: $value")
        Thread.sleep(50)
    }
}

/** A fresh set of the program's clients and repositories, wired as in RootDependencies. */
class Dependencies {
    init {
        StandInBackend.server
    }

    private val adCentralAuth = AdCentralAuth.Client()
    val serviceClient = CheckInServiceClient(ProductionServerConfig, "integration", "test", "Desktop", { adCentralAuth.idToken = it })
    private val graphileApiClient = GraphileApiClient(
        environmentUrls = MutableStateFlow(AdCentralEnvironmentUrls(ProductionServerConfig.basePostgresUrl)),
        auth = adCentralAuth,
        authManager = object : AuthManager {
            override suspend fun signInWithRefreshToken(): String? =
                when (val response = serviceClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> response.idToken
                    else -> null
                }
        }
    )
    private val pgUserClient = UserClient(graphileApiClient)
    private val pgDeviceClient = DeviceClient(graphileApiClient)
    private val pgInventoryClient = InventoryClient(graphileApiClient)
    val authRepository = AuthRepository(serviceClient)
    val organizationRepository = OrganizationRepository(
        serviceClient,
        OrganizationClient(graphileApiClient),
        StoreClient(graphileApiClient),
        CustomerClient(graphileApiClient),
        pgUserClient,
        SystemSettingsClient(graphileApiClient)
    )
    val utilRepository = UtilRepository(serviceClient)
    val userRepository = UserRepository(serviceClient, organizationRepository, utilRepository, pgUserClient)
    val inventoryRepository = InventoryRepository(pgDeviceClient, pgInventoryClient)
    val customerRepository = com.ralrovio.checkin.repository.customer.CustomerRepository(serviceClient)
    val usersRepository = com.ralrovio.checkin.repository.users.UsersRepository(pgUserClient, serviceClient, utilRepository)
    val leadsRepository = com.ralrovio.leads.repository.LeadsRepository(serviceClient, com.adcentral.apiclient.checkin.LeadsClient(graphileApiClient))
    val replyCentralRepository = com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository(serviceClient, com.adcentral.apiclient.review.ReviewClient(graphileApiClient), com.adcentral.apiclient.social.media.SocialMediaClient(graphileApiClient))
    val checkInRepository = com.ralrovio.checkin.repository.checkIn.CheckInRepository(serviceClient, com.adcentral.apiclient.device.CheckinLogsClient(graphileApiClient), com.adcentral.apiclient.checkin.FilterClient(graphileApiClient), com.adcentral.apiclient.payment.PaymentClient(graphileApiClient), StoreClient(graphileApiClient), com.adcentral.apiclient.checkin.TicketClient(graphileApiClient), pgDeviceClient, pgInventoryClient)
    val reportsRepository = com.ralrovio.checkin.repository.replycentral.reports.ReportsRepository(serviceClient, com.adcentral.apiclient.review.ReviewClient(graphileApiClient), StoreClient(graphileApiClient))
    val diagnosticRepository = com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository(serviceClient, com.adcentral.apiclient.checkin.FilterClient(graphileApiClient))
    val vendorRepository = com.ralrovio.checkin.repository.diagnostic.VendorRepository(serviceClient)
    val deviceDataRepository = com.ralrovio.checkin.repository.device.DeviceDataRepository()
    val pusherRepository = com.ralrovio.checkin.repository.pusher.PusherRepository(serviceClient.pusherService::pusher)
    val paymentsRepository = com.ralrovio.checkin.repository.payments.PaymentsRepository(serviceClient)
    val deviceRepository = com.ralrovio.checkin.repository.device.DeviceRepository(pgDeviceClient, serviceClient)
    val androidDataRepository = com.ralrovio.checkin.repository.android.AndroidDataRepository()
    val deviceDataPresentation = com.ralrovio.checkin.presentation.device.DeviceDataPresentation()
    val androidDataPresentation = com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation()
    val tradeInsRepository = com.ralrovio.checkin.repository.tradeins.TradeInsRepository(serviceClient, com.adcentral.apiclient.tradeins.TradeInClient(graphileApiClient), pgDeviceClient)
}

/** The program reads its packaged resources (and writes its temporary files) in this folder: the app's own, as the inventory tests set it. */
fun useAppResources() {
    System.getProperty("compose.application.resources.dir") ?: System.setProperty("compose.application.resources.dir",
        java.io.File(StandInBackend::class.java.getResource("/assets/Inventory-CSV-Template.csv")!!.toURI()).parentFile.parent)
}

/** Runs [block] on the Swing thread, where Decompose and the components' Main dispatcher work. */
fun <T> onUi(block: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

/** The first [type] reachable from [value] through at most [depth] fields (a component a screen's content closes over). */
fun <T> find(value: Any?, type: Class<T>, depth: Int): T? = when {
    value == null -> null
    type.isInstance(value) -> type.cast(value)
    depth == 0 -> null
    else -> value.javaClass.declaredFields.asSequence().filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
        .firstNotNullOfOrNull { it.isAccessible = true; find(it.get(value), type, depth - 1) }
}

/** A screen drawn off-screen as the program draws it, used through its controls (found by text, dialogs too) on the Swing thread. */
class OffScreen(content: @Composable () -> Unit) : AutoCloseable {
    private val scene = onUi { ImageComposeScene(1600, 1400, content = content) }

    private fun nodes(): List<SemanticsNode> = scene.shown()

    private fun SemanticsNode.shows(text: String) = config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
        config.getOrNull(SemanticsProperties.EditableText)?.text == text || text in config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() ||
        config.getOrNull(SemanticsActions.OnClick)?.label == text

    /** The first node showing [text] (after the one showing [after], if given) that [accept]s, waited for. */
    fun node(text: String, after: String? = null, accept: (SemanticsNode) -> Boolean = { true }): SemanticsNode = try {
        awaitValue({ nodes().dropWhile { after != null && !it.shows(after) }.firstOrNull { it.shows(text) && accept(it) } }) { it != null }!!
    } catch (e: AssertionError) {
        throw AssertionError("no \"$text\" on screen: ${nodes().map { it.config.getOrNull(SemanticsProperties.Text) ?: it.config.getOrNull(SemanticsProperties.EditableText) }}", e)
    }

    fun shows(text: String) = nodes().any { it.shows(text) }

    fun click(text: String, after: String? = null) = node(text, after) { SemanticsActions.OnClick in it.config }
        .let { node -> onUi { node.config[SemanticsActions.OnClick].action!!.invoke() } }

    /** Replaces the text of the field showing [current]. */
    fun type(current: String, text: String, after: String? = null) = node(current, after) { SemanticsActions.SetText in it.config }
        .let { node -> onUi { node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) } }

    override fun close() = onUi { scene.close() }
}

fun SemanticsNode.withDescendants(): Sequence<SemanticsNode> = sequenceOf(this) + children.asSequence().flatMap { it.withDescendants() }

/** What a node shows (its merged texts). */
val SemanticsNode.text: String get() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

/** What [this] scene shows now (drawn afresh on the Swing thread): the screen's nodes, then those of its popups and dialogs. */
fun ImageComposeScene.shown(): List<SemanticsNode> = onUi {
    render(System.nanoTime())
    semanticsOwners.flatMap { it.rootSemanticsNode.withDescendants() }
}

/** The last node shown (a dialog's rather than the screen's under it) that [matches], once there is one. */
fun ImageComposeScene.await(matches: (SemanticsNode) -> Boolean): SemanticsNode = awaitValue({ shown().lastOrNull(matches) }) { it != null }!!

/** The last node shown with the text [text], once there is one. */
fun ImageComposeScene.node(text: String): SemanticsNode = await { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

/** Presses the control labelled [text]: a clickable node showing it, else the control just before its label (a radio button, switch or box). */
fun ImageComposeScene.click(text: String) {
    val says = { n: SemanticsNode -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
    val clickable = { n: SemanticsNode -> SemanticsActions.OnClick in n.config }
    val control = awaitValue({
        shown().let { nodes -> nodes.lastOrNull { clickable(it) && says(it) } ?: nodes.subList(0, nodes.indexOfLast(says) + 1).lastOrNull(clickable) }
    }) { it != null }!!
    onUi { control.config[SemanticsActions.OnClick].action!!.invoke() }
}

/** Clicks the clickable node [matches] picks. */
fun ImageComposeScene.click(matches: (SemanticsNode) -> Boolean) = await { SemanticsActions.OnClick in it.config && matches(it) }.let { node ->
    onUi { node.config[SemanticsActions.OnClick].action!!.invoke() }
}

/** Types [value] into the text field [matches] picks (the last one drawn, e.g. a popup's). */
fun ImageComposeScene.type(value: String, matches: (SemanticsNode) -> Boolean = { true }) =
    await { SemanticsActions.SetText in it.config && matches(it) }.let { node -> onUi { node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value)) } }
