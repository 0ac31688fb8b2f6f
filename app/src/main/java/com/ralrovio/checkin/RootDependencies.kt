/*
 * Builds the app's dependency graph once and hands it to the Compose tree. A shared auth holder, a
 * check-in service client and a Graphile API client come first. The per-domain API clients and the
 * repositories are then built on top of them. The service client's callback stores each id token
 * it reports into the shared auth holder, which the Graphile client reads. When that token needs
 * refreshing, the Graphile client asks the service client to sign in again. Property initializers
 * run top to bottom, so anything passed into a constructor must be declared above it. Call
 * provide() around the UI so composables can read these instances through composition locals.
 */
package com.ralrovio.checkin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

import com.adcentral.apiclient.base.AdCentralAuth
import com.adcentral.apiclient.base.AuthManager
import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.checkin.FilterClient
import com.adcentral.apiclient.checkin.InventoryClient
import com.adcentral.apiclient.checkin.LeadsClient
import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.apiclient.core.CustomerClient
import com.adcentral.apiclient.core.OrganizationClient
import com.adcentral.apiclient.core.StoreClient
import com.adcentral.apiclient.core.SystemSettingsClient
import com.adcentral.apiclient.core.UserClient
import com.adcentral.apiclient.device.CheckinLogsClient
import com.adcentral.apiclient.device.DeviceClient
import com.adcentral.apiclient.payment.PaymentClient
import com.adcentral.apiclient.review.ReviewClient
import com.adcentral.apiclient.social.media.SocialMediaClient
import com.adcentral.apiclient.tradeins.TradeInClient
import com.adcentral.server.url.AdCentralEnvironmentUrls
import com.ralrovio.checkin.base.LocalAuthRepository
import com.ralrovio.checkin.base.LocalOrganizationRepository
import com.ralrovio.checkin.base.LocalPusherRepository
import com.ralrovio.checkin.base.LocalServerConfig
import com.ralrovio.checkin.base.LocalUserRepository
import com.ralrovio.checkin.base.LocalUtilRepository
import com.ralrovio.checkin.checkIn.LocalCheckInRepository
import com.ralrovio.checkin.checkIn.LocalPaymentsRepository
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.service.SignInResponse
import com.ralrovio.checkin.android.uiComposables.uiViews.LocalAndroidDataRepository
import com.ralrovio.checkin.android.uiComposables.uiViews.LocalAndroidDeviceDataPresentation
import com.ralrovio.checkin.customer.LocalCustomerRepository
import com.ralrovio.checkin.device.LocalDeviceDataPresentation
import com.ralrovio.checkin.device.LocalDeviceDataRepository
import com.ralrovio.checkin.device.LocalDeviceRepository
import com.ralrovio.checkin.diagnostic.LocalDiagnosticRepository
import com.ralrovio.checkin.diagnostic.LocalVendorRepository
import com.ralrovio.checkin.inventory.LocalInventoryRepository
import com.ralrovio.checkin.presentation.android.AndroidDeviceDataPresentation
import com.ralrovio.checkin.presentation.device.DeviceDataPresentation
import com.ralrovio.checkin.repository.android.AndroidDataRepository
import com.ralrovio.checkin.repository.auth.AuthRepository
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.repository.customer.CustomerRepository
import com.ralrovio.checkin.repository.device.DeviceDataRepository
import com.ralrovio.checkin.repository.device.DeviceRepository
import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository
import com.ralrovio.checkin.repository.diagnostic.VendorRepository
import com.ralrovio.checkin.repository.inventory.InventoryRepository
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.payments.PaymentsRepository
import com.ralrovio.checkin.repository.pusher.PusherRepository
import com.ralrovio.checkin.repository.replycentral.ReplyCentralRepository
import com.ralrovio.checkin.repository.replycentral.reports.ReportsRepository
import com.ralrovio.checkin.repository.tradeins.TradeInsRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.users.UsersRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.users.LocalUsersRepository
import com.ralrovio.leads.LocalLeadsRepository
import com.ralrovio.leads.repository.LeadsRepository
import com.ralrovio.reply.central.LocalReplyCentralRepository
import com.ralrovio.reports.LocalReportsRepository
import com.ralrovio.tradeins.LocalTradeInsRepository
import io.kamel.core.config.KamelConfig
import io.kamel.core.config.takeFrom
import io.kamel.image.config.Default
import io.kamel.image.config.LocalKamelConfig
import io.kamel.image.config.resourcesFetcher

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Each dependency is created eagerly, exactly once, when this object is constructed, and lives as
 * long as it does; nothing here is lazy or rebuilt later.
 */
class RootDependencies : RootComponent.Dependencies {

    /**
     * Shared token holder: the service client's callback writes into it, and graphileApiClient
     * reads it to authenticate requests.
     */
    private val adCentralAuth = AdCentralAuth.Client()

    /**
     * The environment string is chosen in order: prod gives "", otherwise staging gives "staging",
     * otherwise "integration". So if both flags were true, prod wins. The last argument is a
     * callback, and each token it receives overwrites adCentralAuth.idToken.
     */
    val serviceClient: CheckInServiceClient = CheckInServiceClient(
        ServerConfig.selectedServer,
        if (BuildKonfig.isProd) "" else if (BuildKonfig.isStaging) "staging" else "integration",
        BuildKonfig.clientVersion,
        "Desktop",
        { adCentralAuth.idToken = it }
    )

    /**
     * Turns each selected server into URLs built from its basePostgresUrl. With
     * SharingStarted.Eagerly in GlobalScope, collection starts at once and is never cancelled. The
     * seed value, taken from the current selectedServer, makes a value readable before the first
     * emission. Switching server updates the URLs without rebuilding graphileApiClient.
     */
    private val environmentUrls: StateFlow<AdCentralEnvironmentUrls> = ServerConfig.selectedServerFlow
        .map { AdCentralEnvironmentUrls(it.basePostgresUrl) }.stateIn(
            GlobalScope,
            SharingStarted.Eagerly,
            AdCentralEnvironmentUrls(ServerConfig.selectedServer.basePostgresUrl)
        )

    /**
     * Every pg client below shares this instance, and with it the same URL flow, the same auth
     * holder and the same refresh path.
     */
    private val graphileApiClient: GraphileApiClient = GraphileApiClient(
        environmentUrls = environmentUrls,
        auth = adCentralAuth,
        authManager = object : AuthManager {
            // Reuses the service client's refresh-token sign-in. Any response other than
            // SignInResponse.Success becomes null, so every kind of failure reaches the API client
            // as "no token". This works only because serviceClient is initialized above this
            // property.
            override suspend fun signInWithRefreshToken(): String? {
                return when (val response = serviceClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> response.idToken
                    else -> null
                }
            }
        }
    )

    /**
     * These thin clients wrap the same graphileApiClient, so they all talk to the currently
     * selected server with the current token.
     */
    private val pgUserClient = UserClient(graphileApiClient)
    private val pgOrganizationClient = OrganizationClient(graphileApiClient)
    private val pgStoreClient = StoreClient(graphileApiClient)
    private val pgTradeInClient = TradeInClient(graphileApiClient)
    private val pgCheckinLogsClient = CheckinLogsClient(graphileApiClient)
    private val pgLeadClient = LeadsClient(graphileApiClient)
    private val pgDeviceClient = DeviceClient(graphileApiClient)
    private val pgCustomerClient = CustomerClient(graphileApiClient)
    private val pgFilterClient = FilterClient(graphileApiClient)
    private val pgTicketsClient = TicketClient(graphileApiClient)
    private val pgInventoryClient = InventoryClient(graphileApiClient)
    private val pgReviewClient = ReviewClient(graphileApiClient)
    private val socialMediaClient = SocialMediaClient(graphileApiClient)
    private val pgPaymentClient = PaymentClient(graphileApiClient)
    private val pgSystemSettingsClient = SystemSettingsClient(graphileApiClient)

    //region Repositories
    override val authRepository: AuthRepository = AuthRepository(serviceClient)

    /**
     * Built without arguments, so it does not depend on either the service client or the Graphile
     * client.
     */
    override val deviceDataRepository: DeviceDataRepository = DeviceDataRepository()

    override val androidDataRepository: AndroidDataRepository = AndroidDataRepository()

    /**
     * Mixes the service client with seven Graphile clients, so check-in work spans both back ends.
     */
    override val checkInRepository: CheckInRepository = CheckInRepository(
        serviceClient,
        pgCheckinLogsClient,
        pgFilterClient,
        pgPaymentClient,
        pgStoreClient,
        pgTicketsClient,
        pgDeviceClient,
        pgInventoryClient
    )

    //endregion

    //region Presentation
    override val deviceDataPresentation = DeviceDataPresentation()
    override val androidDataPresentation = AndroidDeviceDataPresentation()
    //endregion

    override val customerRepository: CustomerRepository = CustomerRepository(serviceClient)

    /**
     * Depends only on the service client, like customerRepository above it.
     */
    override val vendorRepository: VendorRepository = VendorRepository(serviceClient)

    /**
     * Must stay above userRepository, which receives this instance. A non-null property read
     * before its initializer runs is still null on the JVM, so moving this below would pass null.
     */
    override val organizationRepository: OrganizationRepository = OrganizationRepository(
        serviceClient,
        pgOrganizationClient,
        pgStoreClient,
        pgCustomerClient,
        pgUserClient,
        pgSystemSettingsClient
    )

    /**
     * Shares pgFilterClient with checkInRepository, so both use one client instance.
     */
    override val diagnosticRepository: DiagnosticRepository = DiagnosticRepository(
        serviceClient,
        pgFilterClient
    )

    /**
     * Passed into userRepository and usersRepository, so it has to be initialized before both of
     * them.
     */
    override val utilRepository: UtilRepository = UtilRepository(serviceClient)

    /**
     * Built from two repositories as well as clients, which fixes its place after
     * organizationRepository and utilRepository.
     */
    override val userRepository: UserRepository = UserRepository(
        serviceClient,
        organizationRepository,
        utilRepository,
        pgUserClient
    )

    /**
     * Needs no service client; it works only through the device and inventory Graphile clients.
     */
    override val inventoryRepository: InventoryRepository = InventoryRepository(
        pgDeviceClient,
        pgInventoryClient
    )

    /**
     * Shares pgDeviceClient with the inventory, check-in and device repositories.
     */
    override val tradeInsRepository: TradeInsRepository = TradeInsRepository(
        serviceClient,
        pgTradeInClient,
        pgDeviceClient,
    )

    override val leadsRepository: LeadsRepository = LeadsRepository(
        serviceClient,
        pgLeadClient
    )

    /**
     * Receives a bound callable reference rather than a value. The receiver
     * serviceClient.pusherService is evaluated now, and pusher is called later whenever the
     * repository invokes it.
     */
    override val pusherRepository: PusherRepository = PusherRepository(
        serviceClient.pusherService::pusher
    )

    /**
     * The Graphile device client comes first here, the reverse of the argument order most other
     * repositories use.
     */
    override val deviceRepository: DeviceRepository = DeviceRepository(
        pgDeviceClient,
        serviceClient
    )

    override val paymentsRepository: PaymentsRepository = PaymentsRepository(serviceClient)

    override val replyCentralRepository: ReplyCentralRepository = ReplyCentralRepository(
        serviceClient,
        pgReviewClient,
        socialMediaClient
    )

    /**
     * Unlike userRepository, it gets pgUserClient first and no organizationRepository.
     */
    override val usersRepository: UsersRepository = UsersRepository(
        pgUserClient,
        serviceClient,
        utilRepository
    )

    /**
     * Shares pgReviewClient with replyCentralRepository and pgStoreClient with the organization
     * and check-in repositories.
     */
    override val reportsRepository: ReportsRepository = ReportsRepository(
        serviceClient,
        pgReviewClient,
        pgStoreClient
    )

    /**
     * Kamel's default set-up maps a path such as "images/x.png" to an http URL; the resources
     * fetcher (added last, so tried first) loads it from the class path instead.
     */
    private val kamelConfig = KamelConfig {
        // Starting from Kamel's default configuration keeps its standard fetchers and decoders in
        // place before the resources fetcher is added.
        takeFrom(KamelConfig.Default)
        resourcesFetcher()
    }

    /**
     * Wrap the root composable in this. Only composables inside content see the values below, and
     * outside it each local falls back to whatever default it was declared with.
     */
    @Composable
    fun provide(content: @Composable () -> Unit) {
        // Binds each local to the single instance held here, so every screen reading, say,
        // LocalAuthRepository.current shares one repository. LocalServerConfig receives
        // selectedServer as read at composition, not its flow, so it changes only when this
        // function recomposes.
        CompositionLocalProvider(
            LocalServerConfig provides ServerConfig.selectedServer,
            LocalAuthRepository provides authRepository,
            LocalDeviceDataRepository provides deviceDataRepository,
            LocalCheckInRepository provides checkInRepository,
            LocalDeviceDataPresentation provides deviceDataPresentation,
            LocalCustomerRepository provides customerRepository,
            LocalVendorRepository provides vendorRepository,
            LocalOrganizationRepository provides organizationRepository,
            LocalUserRepository provides userRepository,
            LocalDiagnosticRepository provides diagnosticRepository,
            LocalUtilRepository provides utilRepository,
            LocalInventoryRepository provides inventoryRepository,
            LocalTradeInsRepository provides tradeInsRepository,
            LocalPusherRepository provides pusherRepository,
            LocalLeadsRepository provides leadsRepository,
            LocalAndroidDataRepository provides androidDataRepository,
            LocalAndroidDeviceDataPresentation provides androidDataPresentation,
            LocalDeviceRepository provides deviceRepository,
            LocalReplyCentralRepository provides replyCentralRepository,
            LocalPaymentsRepository provides paymentsRepository,
            LocalReportsRepository provides reportsRepository,
            LocalUsersRepository provides usersRepository,
            LocalKamelConfig provides kamelConfig,
            content = content
        )
    }
}
