package com.ralrovio.checkin

import com.adcentral.apiclient.base.AdCentralAuth
import java.lang.reflect.Modifier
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
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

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

fun SemanticsNode.withDescendants(): Sequence<SemanticsNode> = sequenceOf(this) + children.asSequence().flatMap { it.withDescendants() }

/** What a node shows (its merged texts). */
val SemanticsNode.text: String get() = config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

/** The first node of the scene (popups included, rendered on the Swing thread) that [matches], once there. */
fun ImageComposeScene.await(matches: (SemanticsNode) -> Boolean): SemanticsNode =
    awaitValue({ onUi { render(); semanticsOwners.flatMap { it.rootSemanticsNode.withDescendants() }.lastOrNull(matches) } }) { it != null }!!

/** Clicks the clickable node showing [text] (first among its texts). */
fun ImageComposeScene.click(text: String) = click { it.text == text || it.text.startsWith("$text, ") }

/** Clicks the clickable node [matches] picks. */
fun ImageComposeScene.click(matches: (SemanticsNode) -> Boolean) = await { SemanticsActions.OnClick in it.config && matches(it) }.let { node ->
    onUi { node.config[SemanticsActions.OnClick].action!!.invoke() }
}

/** Types [value] into the text field [matches] picks (the last one drawn, e.g. a popup's). */
fun ImageComposeScene.type(value: String, matches: (SemanticsNode) -> Boolean = { true }) =
    await { SemanticsActions.SetText in it.config && matches(it) }.let { node -> onUi { node.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(value)) } }
