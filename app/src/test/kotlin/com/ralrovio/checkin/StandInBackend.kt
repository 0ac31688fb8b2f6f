package com.ralrovio.checkin

import com.adcentral.apiclient.base.AdCentralAuth
import com.adcentral.apiclient.base.AuthManager
import com.adcentral.apiclient.base.GraphileApiClient
import com.adcentral.apiclient.core.CustomerClient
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
import com.ralrovio.checkin.repository.organization.OrganizationRepository
import com.ralrovio.checkin.repository.user.UserRepository
import com.ralrovio.checkin.repository.util.UtilRepository
import com.ralrovio.checkin.server.ProductionServerConfig
import com.ralrovio.checkin.server.ServerConfig
import java.net.URI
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

    /** The last SMS code the stand-in "sent". */
    fun lastSmsCode(): String = Regex("\"code\":\"(\\d+)\"").findAll(control("sms-codes")).last().groupValues[1]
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
}
