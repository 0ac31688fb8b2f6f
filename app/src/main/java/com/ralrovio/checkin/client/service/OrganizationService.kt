/*
 * Wraps the check-in server's organization, store, feature, diagnostic-credit, store-hours and
 * test-SMS endpoints as suspend calls, each building its URL from serverConfig.baseCheckInUrl and
 * deserializing the answer into a model type. Most methods share one control path: send the
 * request through httpClient.httpClient; if it fails with ServiceException.Http, log it, and when
 * the status is 401 ask httpClient.authManager for a refresh-token sign-in. On
 * SignInResponse.Success the identical request is sent a second time; any other result, or any
 * non-401 status, rethrows the original exception. getOrganizationLogo and
 * sendLastSeenOrganizations instead call typed get and post on the HttpWrapper itself, with no
 * catch here.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Organization
import com.adcentral.client.model.core.SmsTestRequest
import com.adcentral.client.model.core.SmsTestResponse
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.core.StorePermission
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.features.AppFeature
import com.ralrovio.checkin.server.model.features.GetEnabledAppFeaturesResponse
import com.ralrovio.checkin.server.model.organization.AdCentralIdResponse
import com.ralrovio.checkin.server.model.organization.AllStoreHoursRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreHoursRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreResponse
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsRequest
import com.ralrovio.checkin.server.model.organization.FindOrganizationsForUserResponse
import com.ralrovio.checkin.server.model.organization.FindStoresForOrganizationResponse
import com.ralrovio.checkin.server.model.organization.OrganizationLogoResponse
import com.ralrovio.checkin.server.model.organization.SingleOrganizationResponse
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.organization.StoreHoursResponse
import com.ralrovio.checkin.server.model.organization.StoreZoneIdRequest
import com.ralrovio.checkin.server.model.organization.StoreZoneIdResponse
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditResponse
import com.ralrovio.checkin.server.model.organization.UseDiagnosticCreditsRequest
import com.ralrovio.checkin.server.model.organization.UserLastSeenRequest
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi


/**
 * Every request shown reads serverConfig.baseCheckInUrl when it is sent, and the refresh-token
 * sign-in used by the retry paths goes through httpClient.authManager.
 */
class OrganizationService(
    private val httpClient: HttpWrapper,
    private val httpClientNoAuth: HttpWrapper,
    private val serverConfig: ServerConfig
) {
/**
 * Store creation call. It sends the request, and when the server answers 401
 * it tries to refresh the sign-in once and resend.
 */
    suspend fun createStore(req: CreateStoreRequest): CreateStoreResponse {
        return try {
            // contentType is set to JSON before setBody so the CreateStoreRequest goes out as a
            // JSON body; res.body() then deserializes the answer into the declared return type
            // CreateStoreResponse.
            val res = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/stores/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            res.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged at warning level before its status is checked, so
            // non-401 errors appear in the log as well as reaching the caller.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // The resent request sits outside any try, so a second 401 or any other failure of
                // the retry propagates straight to the caller instead of triggering another
                // refresh; this limits each call to two attempts.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/organizations/stores/create")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body()
                } else {
                    // The refresh did not succeed, so the caller sees the original 401 exception
                    // rather than anything from the sign-in attempt.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // On a 401 answer the request is sent once more after a refresh-token sign-in.
    suspend fun findOrganizationsForUser(): List<Organization> {
        return try {
            // The helper returns the whole response, but only its organizations list is handed
            // back to the caller.
            findOrganizationsForUserResponse().organizations
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Example: the first call fails with status 401, signInWithRefreshToken returns
                // Success, the helper runs again and its organizations list becomes the result;
                // any other SignInResponse rethrows e.
                val response = httpClient.authManager.signInWithRefreshToken()
                if (response is SignInResponse.Success) {
                    findOrganizationsForUserResponse().organizations
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Used for both attempts of findOrganizationsForUser, so the first request and the retry send
     * the same body-less GET to /organizations.
     */
    private suspend fun findOrganizationsForUserResponse(): FindOrganizationsForUserResponse {
        return httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/organizations")
        }.body()
    }

    /**
     * Fetches the stores linked to the given [organizationId].
     * The endpoint is GET /organizations/{id}/stores.
     *
     * @param organizationId The id of the organization to fetch stores for.
     * @return A [FindStoresForOrganizationResponse] containing the list of stores.
     */
    private suspend fun executeFindStores(organizationId: Int): FindStoresForOrganizationResponse =
        httpClient
            .httpClient
            .prepareRequest {
                // prepareRequest with method set to Get, followed by execute(), issues a plain
                // GET; for example, organization id 7 requests .../organizations/7/stores.
                url("${serverConfig.baseCheckInUrl}/organizations/$organizationId/stores")
                method = HttpMethod.Get
            }
            .execute()
            .body()

    /**
     * Fetches all stores that belong to the organization identified by [organizationId].
     * Retries once after refreshing the session when the first call returns 401.
     *
     * @param organizationId The id of the organization whose stores are requested.
     * @return The stores of the organization.
     */
    suspend fun findStoresForOrganization(organizationId: Int): List<Store> {
        val response = try {
            executeFindStores(organizationId)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.warn(e)
            // Guard clause: every status other than 401 is rethrown immediately, and only 401
            // falls through to the refresh below.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.debug(
                "Received 401, trying to sign in with refresh token"
            )
            // Any sign-in result other than Success rethrows the original exception; the retried
            // executeFindStores is outside the try, so its own failures reach the caller directly.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> executeFindStores(organizationId)
                else -> throw e
            }
        }
        // Both attempts yield a FindStoresForOrganizationResponse, so the stores list is taken
        // here once, after whichever attempt succeeded.
        return response.stores
    }

    // Fetches the enabled app features for a store; on a 401 it signs in again with the
    // refresh token and retries the request once.
    suspend fun findFeaturesByStore(storeId: Int) : List<AppFeature>  {
        // The local function captures storeId, so the first call and the retry send the same GET
        // to /appFeatures/enabled/{storeId}; the explicit type argument fixes deserialization to
        // GetEnabledAppFeaturesResponse.
        suspend fun fetchFeaturesByStore() = httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/appFeatures/enabled/${storeId}")
        }.body<GetEnabledAppFeaturesResponse>()
        return try {
            fetchFeaturesByStore().enabledFeatures
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Non-401 failures leave here; only an unauthorized answer goes on to the sign-in
            // attempt.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // Only the enabledFeatures list of the retried response is returned; an
                    // exception from this second fetch is not caught.
                    fetchFeaturesByStore().enabledFeatures
                }
                else -> throw e
            }
        }
    }

    /**
     * Posts the check-in permission for the store. On an unauthorized answer it signs in
     * with the refresh token and, if that succeeds, sends the request once more.
     */
    suspend fun setStoreCheckInPermission(storeId: Int): GetEnabledAppFeaturesResponse {
        return try {
            val response = httpClient.httpClient.post {
                // The POST carries no body or content type, and the store id travels only in the
                // path; for example, store 12 posts to .../features/permission/checkins/12.
                url("${serverConfig.baseCheckInUrl}/features/permission/checkins/$storeId")
            }
            // The answer is decoded as GetEnabledAppFeaturesResponse, the same model
            // findFeaturesByStore reads.
            response.body<GetEnabledAppFeaturesResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only SignInResponse.Success leads to the resend; the resent POST is uncaught, so
                // its failure replaces the original exception.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    val response = httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/features/permission/checkins/$storeId")
                    }
                    response.body<GetEnabledAppFeaturesResponse>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Posts the store's diagnostic permission; on a 401 it refreshes the sign-in and posts once more.
    suspend fun setStoreDiagnosticPermission(storeId: Int): GetEnabledAppFeaturesResponse {
        // Written with explicit returns in both the try and the catch rather than as an
        // expression, so every path ends in either a return or a throw.
        try {
            val response = httpClient.httpClient.post {
                // The URL is built by string concatenation; for store 4 it becomes baseCheckInUrl
                // followed by /features/permission/diagnostic/4.
                url(
                    serverConfig.baseCheckInUrl +
                            "/features/permission/diagnostic/$storeId"
                )
            }
            return response.body()
        } catch (httpException: ServiceException.Http) {
            HttpWrapper.logger.w(httpException)

            if (httpException.statusCode != HttpStatusCode.Unauthorized.value) {
                throw httpException // Rethrow - it's not 401
            }

            // Unauthorized, try to re-sign in and resend request
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // Sign in with refresh token
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                // secondResponse is not wrapped in a try, so if this POST also fails, that new
                // exception, not httpException, reaches the caller.
                val secondResponse = httpClient.httpClient.post {
                    url(
                        serverConfig.baseCheckInUrl +
                                "/features/permission/diagnostic/$storeId"
                    )
                }
                return secondResponse.body()
            }

            throw httpException // Sign in failed, rethrow the original 401 error
        }
    }

    // On a 401 the session is refreshed once and the request is sent again.
    suspend fun findDiagnosticCredits(request: DiagnosticCreditsRequest): Int =
        try {
            val response = httpClient.httpClient.post {
                // The DiagnosticCreditsRequest is sent as a JSON body, and the answer is read as a
                // bare Int, so the server must reply with a plain number rather than an object.
                url("${serverConfig.baseCheckInUrl}/organizations/credits")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<Int>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Guard clause: only a 401 continues to the refresh below, and any other status is
            // rethrown as is.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // Example: if the refresh returns Success, the same request object is posted again and
            // its Int becomes the result; otherwise the original 401 is thrown.
            if (signInResponse is SignInResponse.Success) {
                val response = httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/organizations/credits")
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                response.body<Int>()
            } else {
                throw e
            }
        }

    /**
     * Sends the diagnostic credit update. When the server answers 401, signs in again
     * with the refresh token and retries once.
     */
    suspend fun useDiagnosticCredits(request: UseDiagnosticCreditsRequest): UpdateDiagnosticCreditResponse {
        return try {
            // This put overload takes the URL as its first argument and uses the block only for
            // the JSON content type and the UseDiagnosticCreditsRequest body.
            httpClient.httpClient.put("${serverConfig.baseCheckInUrl}/organizations/credits/update") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // The sign-in result is typed explicitly so the following is-check narrows it to
                // SignInResponse.Success.
                val newSignInResponse: SignInResponse = httpClient.authManager.signInWithRefreshToken()
                if (newSignInResponse is SignInResponse.Success) {
                    httpClient.httpClient.put("${serverConfig.baseCheckInUrl}/organizations/credits/update") {
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Posts the store hours; on a 401 it signs in again with the refresh token and retries once.
    suspend fun createStoreHours(
        storeId: Int,
        hours: List<StoreHour>,
    ): StoreHoursResponse {
        return try {
            // The CreateStoreHoursRequest is built from storeId and hours at send time; an empty
            // hours list is sent unchanged, with no check here.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/store/hours/create")
                contentType(ContentType.Application.Json)
                setBody(CreateStoreHoursRequest(storeId = storeId, hours = hours))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // The retry builds a fresh CreateStoreHoursRequest from the same arguments, so
                    // both attempts send equal bodies.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/organizations/store/hours/create")
                        contentType(ContentType.Application.Json)
                        setBody(CreateStoreHoursRequest(storeId = storeId, hours = hours))
                    }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Fetches the store hours; on a 401 it signs in again with the refresh token and retries once.
    suspend fun findStoreHours(storeId: Int): StoreHoursResponse {
        // run creates a new HttpRequestBuilder on each call, so the first attempt and the retry
        // each send their own GET to .../organizations/store/hours/{storeId}.
        suspend fun run(): HttpResponse {
            val request = HttpRequestBuilder().apply {
                url("${serverConfig.baseCheckInUrl}/organizations/store/hours/${storeId}")
                method = HttpMethod.Get
            }
            return httpClient.httpClient.request(request)
        }

        return try {
            // body() takes StoreHoursResponse as its type from the function's declared return
            // type.
            run().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(cause = e)
            // Any status other than 401 is rethrown right after logging.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val refreshResponse = httpClient.authManager.signInWithRefreshToken()

            // Only a successful refresh triggers the second run(); any other result rethrows the
            // first exception.
            if (refreshResponse is SignInResponse.Success) {
                run().body()
            } else {
                throw e
            }
        }
    }

    /**
     * Fetches the opening hours of the given stores. When the server answers
     * unauthorised, signs in again with the refresh token and retries the request once.
     */
    suspend fun findAllStoresHours(storeIds: List<Int>): StoreHoursResponse {
        return try {
            // AllStoreHoursRequest wraps the whole id list, so one POST covers every store; for
            // example, [3, 5] produces a single request for both stores.
            val storeHoursRequest = AllStoreHoursRequest(storeIds)

            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/store/hours")
                contentType(ContentType.Application.Json)
                setBody(storeHoursRequest)
            }

            // Reading through response.call gives the same decoded StoreHoursResponse as
            // response.body() would.
            response.call.body<StoreHoursResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // Retry the request
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/organizations/store/hours")
                            contentType(ContentType.Application.Json)
                            // A new AllStoreHoursRequest is built from storeIds because
                            // storeHoursRequest is scoped inside the try block.
                            setBody(AllStoreHoursRequest(storeIds))
                        }

                        response.call.body<StoreHoursResponse>()
                    }
                    else -> {
                        // Did not succeed, throwing the original exception
                        throw(e)
                    }
                }
            } else {
                throw(e)
            }
        }
    }

    // Looks up the AdCentral organization id; on a 401 it signs in with the refresh
    // token and retries the request once.
    suspend fun getAdCentralOrganizationId(): Int {
        try {
            // id!! throws NullPointerException when the response has no id; that exception is not
            // a ServiceException.Http, so it skips the catch and no refresh is attempted.
            return httpClient.httpClient.get {
                url(serverConfig.baseCheckInUrl + "/organizations/get/adcentral-id")
            }.body<AdCentralIdResponse>().id!!
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // A Success result resends the GET and returns its id; any other result rethrows
                // the original 401.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        return httpClient.httpClient.get {
                            url(serverConfig.baseCheckInUrl + "/organizations/get/adcentral-id")
                        }.body<AdCentralIdResponse>().id!!
                    }

                    else -> {
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }

    // Posts the store address and returns its zone id; on a 401 it signs in again
    // with the refresh token and retries once.
    suspend fun getStoreZoneId(storeCity: String, storeCountry: String, storeZipCode: String): String {
        return try {
            // preparePost followed by execute() sends the POST; the address parts are passed
            // positionally into StoreZoneIdRequest in city, country, zip order, and a missing
            // zoneId throws NullPointerException outside the 401 handling.
            httpClient.httpClient.preparePost {
                url(serverConfig.baseCheckInUrl + "/organizations/store/zoneId")
                contentType(ContentType.Application.Json)
                setBody(StoreZoneIdRequest(storeCity, storeCountry, storeZipCode))
            }.execute().call.body<StoreZoneIdResponse>().zoneId!!
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // If the refresh fails, control falls out of this if block to the shared throw
                // below.
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    return httpClient.httpClient.preparePost {
                        url(serverConfig.baseCheckInUrl + "/organizations/store/zoneId")
                        contentType(ContentType.Application.Json)
                        setBody(StoreZoneIdRequest(storeCity, storeCountry, storeZipCode))
                    }.execute().call.body<StoreZoneIdResponse>().zoneId!!
                }
            }
            // This throw is reached both for non-401 statuses and for a failed refresh, and in
            // both cases it rethrows the original exception.
            throw e
        }
    }

    /**
     * The opt-in is required because kotlin.io.encoding.Base64 is marked experimental.
     */
    @OptIn(ExperimentalEncodingApi::class)
    suspend fun getOrganizationLogo(organizationId: String): ByteArray? {
        // On a 401 the wrapper signs in again with the refresh token and retries the request once
        val response: OrganizationLogoResponse = httpClient.get {
            url("${serverConfig.baseCheckInUrl}/organizations/logo/$organizationId")
        }
        // A null fileBytesBase64 gives a null result; otherwise the text is decoded with the
        // standard Base64 alphabet into raw bytes, and malformed input throws
        // IllegalArgumentException.
        return response.fileBytesBase64?.let { Base64.decode(it) }
    }

    /**
     * Fetches a single organization by id. When the server answers with an unauthorized
     * status, signs in again with the refresh token and retries the request once.
     */
    suspend fun getOrganization(organizationId: Int): Organization {
        try {
            // request with method set to Get sends a plain GET, and body() decodes into the
            // declared SingleOrganizationResponse type.
            val response: SingleOrganizationResponse = httpClient.httpClient.request {
                url("${serverConfig.baseCheckInUrl}/organizations/get/$organizationId")
                method = HttpMethod.Get
            }.body()
            // organization!! throws NullPointerException if the field is absent, and that
            // exception passes through the catch without any refresh.
            return response.organization!!
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInStatus = httpClient.authManager.signInWithRefreshToken()
                // The empty else branch leaves the when and falls through to the shared rethrow
                // below.
                when (signInStatus) {
                    is SignInResponse.Success -> {
                        val response: SingleOrganizationResponse = httpClient.httpClient.request {
                            url("${serverConfig.baseCheckInUrl}/organizations/get/$organizationId")
                            method = HttpMethod.Get
                        }.body()
                        return response.organization!!
                    }
                    else -> {}
                }
            }
            // Rethrows the original exception both for non-401 statuses and when the refresh does
            // not return Success.
            throw e
        }
    }

    suspend fun deleteStorePermission(
        storeId: Int,
        organizationId: Int,
        userId: String
    ) {
        try {
            // StorePermission is built positionally as userId, organizationId, storeId and sent as
            // JSON; body<Unit>() consumes the answer without keeping any content.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/delete/store-permission")
                contentType(ContentType.Application.Json)
                setBody(StorePermission(userId, organizationId, storeId))
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Guard clause: only an unauthorized status continues to the sign-in attempt.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d(null, "Received 401, trying to sign in with refresh token")
            val authManager = httpClient.authManager
            // A Success result resends the identical delete request; any other result rethrows the
            // original 401.
            when (authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // Retry once with the refreshed session; failures now propagate to the caller
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/organizations/delete/store-permission")
                        contentType(ContentType.Application.Json)
                        setBody(StorePermission(userId, organizationId, storeId))
                    }.body<Unit>()
                }
                else -> {
                    throw e
                }
            }
        }
    }

    // Posts a test SMS request. When the server answers 401, signs in with the refresh token
    // and retries once.
    suspend fun testSMS(request: SmsTestRequest): SmsTestResponse =
        try {
            // The private send helper builds the POST, so the first attempt and the retry use the
            // same URL and JSON body.
            send(request)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The return exits testSMS with the retried response; if the retry fails, its
                    // exception propagates uncaught.
                    return send(request)
                }
            }
            // Reached both for non-401 statuses and when the refresh fails, and rethrows the
            // original exception.
            throw e
        }

    private suspend fun send(request: SmsTestRequest): SmsTestResponse =
        httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/stores/test-sms") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    // Posts the user's last-seen ids; on a 401 the wrapper signs in again with the refresh token and retries once.
    suspend fun sendLastSeenOrganizations(request: UserLastSeenRequest) {
        // The typed post on the wrapper is given Unit as its result type, so the server's answer
        // is not returned; there is no local catch, so errors reach the caller.
        httpClient.post<Unit> {
            url("${serverConfig.baseCheckInUrl}/organizations/lastSeen")
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    }
}
