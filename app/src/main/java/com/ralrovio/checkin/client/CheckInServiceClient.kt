/*
 * Wires together the HTTP clients, the auth state and every API service the app calls. One
 * AuthHolder is shared by the authenticated HttpClient and by the token setters given to
 * AuthService and AuthManager, so a token set through either one is attached to later requests.
 * Services receive HttpWrapper instances that pair a client with AuthManager, and a few also get a
 * wrapper over a second client. The update-status and network-error flows are handed to
 * createHttpClient as mutable flows and exposed here only as read-only views.
 */
package com.ralrovio.checkin.client

import com.ralrovio.checkin.client.manager.AuthManager
import com.ralrovio.checkin.client.service.AdsService
import com.ralrovio.checkin.client.service.AuthService
import com.ralrovio.checkin.client.service.BeamService
import com.ralrovio.checkin.client.service.BuyBackService
import com.ralrovio.checkin.client.service.CustomerService
import com.ralrovio.checkin.client.service.DeviceService
import com.ralrovio.checkin.client.service.DiagnosticService
import com.ralrovio.checkin.client.service.FilterService
import com.ralrovio.checkin.client.service.GoogleCloudService
import com.ralrovio.checkin.client.service.GsmService
import com.ralrovio.checkin.client.service.InstallService
import com.ralrovio.checkin.client.service.InventoryService
import com.ralrovio.checkin.client.service.LeadService
import com.ralrovio.checkin.client.service.MigrationService
import com.ralrovio.checkin.client.service.OrganizationService
import com.ralrovio.checkin.client.service.PaymentsService
import com.ralrovio.checkin.client.service.PrologService
import com.ralrovio.checkin.client.service.PusherService
import com.ralrovio.checkin.client.service.ReplyCentralService
import com.ralrovio.checkin.client.service.ReportsService
import com.ralrovio.checkin.client.service.TicketsService
import com.ralrovio.checkin.client.service.UserService
import com.ralrovio.checkin.client.service.VendorService
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json

class CheckInServiceClient(
    serverConfig: ServerConfig,
    settingsKey: String,
    clientVersion: String,
    clientPlatform: String,
    setAuthToken: ((String?) -> Unit)? = null,
    idTokenWatcher: ((IdToken) -> Unit)? = null,
) {
    companion object {
        internal val JSON = Json
    }

    internal val serverConfig = serverConfig

    /**
     * Starts as UP_TO_DATE; the mutable flow is private and is passed only to createHttpClient,
     * while callers see it through the read-only getter.
     */
    private val _clientUpdateStatus = MutableStateFlow(ClientUpdateStatus.UP_TO_DATE)
    val clientUpdateStatus: StateFlow<ClientUpdateStatus> get() = _clientUpdateStatus
    /**
     * Created with no replay and no extra buffer, so an event emitted while nothing is collecting
     * is not kept for later collectors.
     */
    private val _networkError = MutableSharedFlow<Unit>()
    val networkError: SharedFlow<Unit> get() = _networkError
    /**
     * Must be created before httpClient, because property initializers run top to bottom and
     * createHttpClient needs this holder.
     */
    private val authHolder = AuthHolder()
    private val httpClient = createHttpClient(
        authHolder = authHolder,
        clientVersion = clientVersion,
        clientPlatform = clientPlatform,
        clientUpdateStatus = _clientUpdateStatus,
        networkError = _networkError,
    )
    /**
     * Built without the shared authHolder, so the token updates made by the setters below do not
     * reach this client.
     */
    private val httpClientNoAuth = createHttpClientNoAuth()
    val auth = AuthService(
        httpClient = httpClient,
        serverConfig = serverConfig,
        setAuthToken = {
            setAuthToken?.invoke(it)
            authHolder.idToken = it
        },
        idTokenWatcher = idTokenWatcher,
    )

    /**
     * Gets the same setter as AuthService, so both update the shared holder; its settings come
     * from the preferences node chosen by settingsKey.
     */
    val authManager = AuthManager(
        authService = auth,
        settings = ApiClientPlatform.getSettings(settingsKey),
        setAuthToken = {
            setAuthToken?.invoke(it)
            authHolder.idToken = it
        },
    )

    /**
     * Both wrappers share authManager and differ only in which HttpClient they send requests
     * through.
     */
    private val httpWrapper = HttpWrapper(httpClient, authManager)
    private val httpWrapperNoAuth = HttpWrapper(httpClientNoAuth, authManager)
    /**
     * Most services get only the authenticated wrapper; organization, device and buyback also get
     * the wrapper over httpClientNoAuth.
     */
    val user = UserService(httpWrapper, serverConfig = serverConfig)
    val migration = MigrationService(httpWrapper, serverConfig = serverConfig)
    val organization = OrganizationService(httpClient = httpWrapper, httpClientNoAuth = httpWrapperNoAuth, serverConfig = serverConfig)
    val customer = CustomerService(httpClient = httpWrapper, serverConfig = serverConfig)
    val vendor = VendorService(httpClient = httpWrapper, serverConfig = serverConfig)
    val device = DeviceService(httpClient = httpWrapper, serverConfig = serverConfig, httpClientNoAuth = httpWrapperNoAuth)
    val install = InstallService(httpClient = httpWrapper, serverConfig = serverConfig)
    val diagnostic = DiagnosticService(httpClient = httpWrapper, serverConfig = serverConfig)
    val gsm = GsmService(httpClient = httpWrapper, serverConfig = serverConfig)
    val prolog = PrologService(httpClient = httpWrapper, serverConfig = serverConfig)
    val googleCloud = GoogleCloudService(httpClient = httpWrapper, serverConfig = serverConfig)
    val inventoryService = InventoryService(httpClient = httpWrapper, serverConfig = serverConfig)
    val adsService = AdsService(httpClient = httpWrapper, serverConfig = serverConfig)
    val filterService = FilterService(httpClient = httpWrapper, serverConfig = serverConfig)
    val pusherService = PusherService(httpClient = httpWrapper, serverConfig = serverConfig)
    val beamService = BeamService(httpClient = httpWrapper, serverConfig = serverConfig)
    /**
     * Uses the parameter names httpWrapper and httpWrapperNoAuth, unlike the httpClient names the
     * other services use, but receives the same two wrappers.
     */
    val buyback = BuyBackService(httpWrapper = httpWrapper, serverConfig = serverConfig, httpWrapperNoAuth = httpWrapperNoAuth)
    val leadService = LeadService(httpClient = httpWrapper, serverConfig = serverConfig)
    val payments = PaymentsService(httpClient = httpWrapper, serverConfig = serverConfig)
    val replyCentralService = ReplyCentralService(httpClient = httpWrapper, serverConfig = serverConfig)
    val ticketsService = TicketsService(httpClient = httpWrapper, serverConfig = serverConfig)
    val reportsService = ReportsService(httpClient = httpWrapper, serverConfig = serverConfig)
}
