/*
 * Wraps the check-in server's device, ticket and buyback endpoints as suspend calls. Each call
 * builds a URL from serverConfig.baseCheckInUrl plus a fixed path, attaches a JSON body or path
 * parameter, and decodes the reply into a response model, often returning just one field of it.
 * Most methods call the wrapper's inner Ktor client directly and carry their own 401 handler. That
 * handler catches ServiceException.Http and logs it. On a 401 it asks
 * httpClient.authManager.signInWithRefreshToken(); on Success it rebuilds and sends the identical
 * request one more time, and otherwise it rethrows the first exception. A smaller group goes
 * through the wrapper's typed get, post and put and has no handler here, and a few plain helpers
 * only build URLs.
 */
package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.tradein.TradeinModes
import com.ralrovio.checkin.client.ApiClientPlatform
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.AuthManager
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.model.DateRange
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest
import com.ralrovio.checkin.server.model.device.CheckInAnalyticDeviceResponse
import com.ralrovio.checkin.server.model.device.CheckInAnalyticRequest
import com.ralrovio.checkin.server.model.device.CheckInAnalyticStatusResponse
import com.ralrovio.checkin.server.model.device.CheckInCustomerContactRequest
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.ralrovio.checkin.server.model.device.CheckInFileRequest
import com.ralrovio.checkin.server.model.device.CheckInRepair
import com.ralrovio.checkin.server.model.device.CheckInRepairResponse
import com.ralrovio.checkin.server.model.device.CheckInRepairsRequest
import com.ralrovio.checkin.server.model.device.CheckInReplaceStatus
import com.ralrovio.checkin.server.model.device.CheckInResponse
import com.ralrovio.checkin.server.model.device.CheckInStatus
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResponse
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationsResponse
import com.ralrovio.checkin.server.model.device.CheckInStatusResponse
import com.ralrovio.checkin.server.model.device.CheckinNotificationDateRequest
import com.ralrovio.checkin.server.model.device.ConvertFileRequest
import com.ralrovio.checkin.server.model.device.ConvertFileResponse
import com.ralrovio.checkin.server.model.device.ConvertHeicFileRequest
import com.ralrovio.checkin.server.model.device.CountCheckInTestsRequest
import com.ralrovio.checkin.server.model.device.CountCheckInTestsResponse
import com.ralrovio.checkin.server.model.device.CreateActivityFeedRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInActivityFeedItemRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResponse
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingResponse
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.CreateDeviceTestRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceTestResponse
import com.ralrovio.checkin.server.model.device.CreateFileRequest
import com.ralrovio.checkin.server.model.device.CreateFileResponse
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.DeleteCheckInFileResponse
import com.ralrovio.checkin.server.model.device.DeleteCheckInPhotoRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInRepairResponse
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse
import com.ralrovio.checkin.server.model.device.DeviceBrandsByNameRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceCheckInActivityFeed
import com.ralrovio.checkin.server.model.device.DeviceCheckInFile
import com.ralrovio.checkin.server.model.device.DeviceCheckInHashtag
import com.ralrovio.checkin.server.model.device.DeviceCheckInLocationRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.checkin.server.model.device.DeviceModelsByNameRequest
import com.ralrovio.checkin.server.model.device.DeviceModelsPricingRequest
import com.ralrovio.checkin.server.model.device.DeviceModelsPricingResponse
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindActivityFeedRequest
import com.ralrovio.checkin.server.model.device.FindActivityFeedResponse
import com.ralrovio.checkin.server.model.device.FindCheckInFileResponse
import com.ralrovio.checkin.server.model.device.FindCheckInRequest
import com.ralrovio.checkin.server.model.device.FindCheckInResponse
import com.ralrovio.checkin.server.model.device.FindCheckInStatusesForStoreResponse
import com.ralrovio.checkin.server.model.device.FindCheckInTaxesResponse
import com.ralrovio.checkin.server.model.device.FindCheckInsForStoreResponse
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsConfigurationResponse
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResponse
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInHashtagRequest
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInHashtagResponse
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInRepairsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInRepairsResponse
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInTestRatingResponse
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelResponse
import com.ralrovio.checkin.server.model.device.FindDeviceModelsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResponse
import com.ralrovio.checkin.server.model.device.FindDeviceTestRequest
import com.ralrovio.checkin.server.model.device.FindDeviceTestResponse
import com.ralrovio.checkin.server.model.device.FindDeviceTestsRequest
import com.ralrovio.checkin.server.model.device.FindModelsRequest
import com.ralrovio.checkin.server.model.device.FindModelsResponse
import com.ralrovio.checkin.server.model.device.TicketReviewGenerateRequest
import com.ralrovio.checkin.server.model.device.UpdateActivityFeedPhotosRequest
import com.ralrovio.checkin.server.model.device.UpdateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.device.UpdateCheckInTaxesRequest
import com.ralrovio.checkin.server.model.device.UpdateCheckInTaxesResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.BufferedSink


/**
 * Holds three collaborators and no mutable state of its own. httpClient carries both the inner
 * Ktor client (httpClient.httpClient) and the authManager used for refresh sign-ins.
 * httpClientNoAuth is used only by downloadCheckInPhoto. serverConfig.baseCheckInUrl is the prefix
 * of every URL the class builds. downloadCheckInPhoto is the exception, since it takes its URL
 * from the caller.
 */
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
    private val httpClientNoAuth: HttpWrapper
) {
        /**
         * Create device check in.
         *
         * @param req Check-in request.
         *
         * @return check-in information.
         * @throws ServiceException
         */
        suspend fun createDeviceCheckIn(req: CreateDeviceCheckInV2Request): DeviceCheckIn {
            // Goes through the wrapper's typed post rather than the inner client, so there is no
            // local catch here; any error handling is whatever that post applies. Only the
            // deviceCheckIn field of CreateDeviceCheckInResponse is returned, and the rest of the
            // reply is dropped. The v2 path is paired with CreateDeviceCheckInV2Request, so
            // changing one means checking the other.
            val response =
                httpClient.post<CreateDeviceCheckInResponse> {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/v2/create")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
            return response.deviceCheckIn
        }

    // Posts the device check-in; on a 401 it signs in again with the refresh token and retries once.
    suspend fun updateCheckIn(deviceCheckIn: DeviceCheckIn): CheckInResponse {
        // Only the first performRequest is inside the try. The retry in the catch block has no
        // handler of its own, so a second failure of any kind, including another 401, reaches the
        // caller as it is. A non-401 status is rethrown before any sign-in is attempted.
        val res: CheckInResponse = try {
            performRequest(deviceCheckIn)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Only the SignInResponse.Success type counts. Any other result makes the method
            // rethrow the original 401 exception rather than report the sign-in failure, so
            // callers see the HTTP error either way.
            val response = httpClient.authManager.signInWithRefreshToken()
            if (response !is SignInResponse.Success) {
                throw e
            }
            performRequest(deviceCheckIn)
        }
        return res
    }

    /**
     * Sends the DeviceCheckIn object itself as the JSON body, without a request wrapper, and
     * decodes the whole CheckInResponse. It is kept separate so that updateCheckIn can send it a
     * second time with the same argument after a successful refresh.
     */
    private suspend fun performRequest(deviceCheckIn: DeviceCheckIn): CheckInResponse {
        return httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/update")
            contentType(ContentType.Application.Json)
            setBody(deviceCheckIn)
        }.body()
    }

    // Looks up the check-ins of a store; on a 401 it signs in again with the refresh token
    // and repeats the request once.
    suspend fun findCheckInsForStore(
        query: String,
        date: DateFilter,
        statuses: Set<String>,
        storeId: Int,
        isArchived: Boolean,
        limit: Int = 20,
        offset: Int = 0,
    ): FindCheckInsForStoreResponse =
        try {
            // Builds a fresh request with the same arguments each time it runs, so the first
            // attempt and the retry in the catch carry identical bodies. A change to the URL or
            // body has to be made in both blocks.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/get")
                contentType(ContentType.Application.Json)
                // The FindDeviceCheckInsRequest constructor takes offset, limit, storeId, query,
                // isArchived, date, statuses positionally, which is not the order of this method's
                // parameters. Reordering either side silently mixes values of the same type, such
                // as offset and limit. With the defaults the first page is offset 0, limit 20; the
                // next page is offset 20, limit 20.
                setBody(FindDeviceCheckInsRequest(offset, limit, storeId, query, isArchived, date, statuses))
            }.body<FindCheckInsForStoreResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // The retry duplicates the request above line for line. The decoded
                    // FindCheckInsForStoreResponse becomes the value of the whole catch branch and
                    // so the method result.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/get")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceCheckInsRequest(offset, limit, storeId, query, isArchived, date, statuses))
                    }.body<FindCheckInsForStoreResponse>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }

// Looks up a device check-in on the server. When the first request is answered as
// unauthorized, it signs in again with the refresh token and retries once.
    /**
     * Finds a device check-in by id, retrying once after a token refresh on 401.
     *
     * @param checkInId id of the device check-in
     * @return the check-in from the server response
     * @throws ServiceException.Http if the request fails, or if it fails with 401 and the
     * refresh sign-in does not succeed
     */
    suspend fun findCheckIn(checkInId: String): DeviceCheckIn? {
        // r is a FindCheckInResponse from either the first call or the single retry. Both paths go
        // through findCheckInInternal, so the request stays identical.
        val r = try {
            findCheckInInternal(checkInId)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> {
                            findCheckInInternal(checkInId)
                        }

                        else -> throw e
                    }
                }

                else -> throw e
            }
        }
        // The method is declared to return a nullable DeviceCheckIn, and whatever checkIn the
        // response holds is handed back as it is, so callers must handle a missing check-in.
        return r.checkIn
    }

    /**
     * Performs the HTTP POST request to find a check-in by id.
     * Separated from the public method so the request can be repeated on 401 responses.
     *
     * @param checkInId id of the device check-in
     * @return the deserialized FindCheckInResponse
     */
    private suspend fun findCheckInInternal(checkInId: String): FindCheckInResponse {
        return httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/find")
            contentType(ContentType.Application.Json)
            setBody(FindCheckInRequest(checkInId))
        }.body()
    }

// Creating a check-in status retries once after signing in again when the first
// attempt is refused as unauthorized.
    suspend fun createCheckInStatus(
        req: CreateCheckInStatusRequest,
    ): CheckInStatus {
        // Uses the post overload that takes the URL string as its first argument. Both the first
        // attempt and the retry unwrap checkInStatus from CheckInStatusResponse, so the caller
        // never sees the response wrapper.
        return try {
            val response: CheckInStatusResponse =
                httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/devices/checkins/status/create") {
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }.body()
            response.checkInStatus
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d(message = "Received 401, trying to sign in with refresh token")
                    // The sign-in result is bound to res but only its type is tested. Any variant
                    // other than Success rethrows the original HTTP exception e.
                    when (val res = httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> {
                            val response: CheckInStatusResponse =
                                httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/devices/checkins/status/create") {
                                    contentType(ContentType.Application.Json)
                                    setBody(req)
                                }.body()
                            response.checkInStatus
                        }

                        else -> {
                            throw e
                        }
                    }
                }

                else -> {
                    throw e
                }
            }
        }
    }

// deleteCheckInStatus posts a check-in status deletion request and reads the response;
// on a 401 it signs in again with the refresh token and retries once.
    suspend fun deleteCheckInStatus(id: Int): DeleteCheckInStatusResponse =
        try {
            // Expression body: the type that body() decodes is inferred from the declared return
            // type, DeleteCheckInStatusResponse. The numeric id travels inside a
            // DeleteCheckInStatusRequest rather than in the path.
            httpClient.httpClient
                .post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/status/delete")
                    contentType(ContentType.Application.Json)
                    setBody(DeleteCheckInStatusRequest(id))
                }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val authResponse = httpClient.authManager.signInWithRefreshToken()
                if (authResponse is SignInResponse.Success) {
                    httpClient.httpClient
                        .post {
                            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/delete")
                            contentType(ContentType.Application.Json)
                            setBody(DeleteCheckInStatusRequest(id))
                        }.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }

    // Posts the check-in status; on a 401 it signs in with the refresh token and retries once.
    suspend fun updateCheckInStatus(checkInStatus: CheckInStatus): CheckInStatusResponse {
        // Returns the whole CheckInStatusResponse, unlike createCheckInStatus, which unwraps
        // checkInStatus. Neither the status test nor the sign-in test has an else branch, so both
        // failure paths fall through to the single throw after the if.
        return try {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/status/update")
                contentType(ContentType.Application.Json)
                setBody(checkInStatus)
            }
            response.body()
        } catch (exception: ServiceException.Http) {
            HttpWrapper.logger.w(exception)
            if (exception.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    val response = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/status/update")
                        contentType(ContentType.Application.Json)
                        setBody(checkInStatus)
                    }
                    return response.body()
                }
            }
            // Reached in two cases: for any non-401 status, and for a 401 whose refresh sign-in
            // did not return Success. In both, the first exception is thrown unchanged.
            throw exception
        }
    }

    //#region GET
    // HttpWrapper.get retries the request once after a refreshed sign-in when it is rejected as unauthorized.
    suspend fun findCheckInStatusesForStore(storeId: Int): List<CheckInStatus> {
        // A GET with the store id in the path and no body or content type, sent through the
        // wrapper's typed get. Only the checkInStatuses list of the response is returned.
        val response = httpClient.get<FindCheckInStatusesForStoreResponse> {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/$storeId")
        }
        return response.checkInStatuses
    }
    //#endregion GET

    // On a 401 the request is retried once after a refresh-token sign-in.
    suspend fun findStatusByCheckIn(checkInId: String): String =
        try {
            // Calls the extension below with this service's wrapper as its receiver. The first
            // attempt and the retry therefore run the same code and build the same URL.
            httpClient.fetchStatusByCheckIn(checkInId)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    httpClient.fetchStatusByCheckIn(checkInId)
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }

    /**
     * Inside this member extension, the name httpClient resolves to the receiver's property, which
     * is the wrapper's inner Ktor client, because an extension receiver takes precedence over the
     * class's own httpClient. serverConfig still comes from the service. The body is read as a raw
     * String and not parsed.
     */
    private suspend fun HttpWrapper.fetchStatusByCheckIn(checkInId: String) =
        httpClient.get("${serverConfig.baseCheckInUrl}/devices/checkins/$checkInId/status").body<String>()

// Requests a device check-in test rating from the server, retrying once after
// the session is refreshed when the server answers with unauthorized.
    suspend fun createDeviceTestRating(req: CreateDeviceCheckInTestRatingRequest): DeviceCheckInTestRating {
        return try {
            // The whole try/catch is an expression whose value is a
            // CreateDeviceCheckInTestRatingResponse. The trailing .deviceCheckInTestRating
            // therefore applies to whichever attempt succeeded.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/rating/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<CreateDeviceCheckInTestRatingResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/rating/create")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body<CreateDeviceCheckInTestRatingResponse>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }.deviceCheckInTestRating
    }

    // Posts the request and, when the server answers 401, retries once after a refresh-token sign-in.
    suspend fun findDeviceTestRatingByDeviceTestId(deviceTestId: Int): DeviceCheckInTestRating {
        // A local function that captures deviceTestId. Each call builds a new POST with a fresh
        // FindDeviceCheckInTestRatingRequest, so the retry cannot reuse state from the failed
        // attempt. As in createDeviceTestRating, the try expression yields the response and
        // .deviceCheckInTestRating is read once at the end.
        suspend fun request() = httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/rating/findByDeviceTestId")
            contentType(ContentType.Application.Json)
            setBody(FindDeviceCheckInTestRatingRequest(deviceTestId))
        }.body<FindDeviceCheckInTestRatingResponse>()

        return try {
            request()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> request()
                    else -> throw e
                }
            } else {
                throw e
            }
        }.deviceCheckInTestRating
    }

    suspend fun createDeviceCheckInActivityFeed(
        req: CreateActivityFeedRequest
    ): DeviceCheckInActivityFeed {
        // Sends a PUT, not a POST, with req wrapped in a
        // CreateDeviceCheckInActivityFeedItemRequest. The reply is decoded straight into
        // DeviceCheckInActivityFeed, with no response wrapper in between.
        suspend fun sendRequest(): DeviceCheckInActivityFeed = httpClient.httpClient.put {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed")
            contentType(ContentType.Application.Json)
            setBody(CreateDeviceCheckInActivityFeedItemRequest(req))
        }.body()

        // On 401 the session is refreshed and the request is sent once more.
        return try {
            sendRequest()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // The guard throws early for any status other than 401, so the code below handles only
            // the unauthorized case.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                sendRequest()
            } else {
                throw e
            }
        }
    }

    // Posts the query to the check-in service; on an unauthorized reply, signs in again
    // with the refresh token and retries once.
    suspend fun findActivityFeedForDeviceCheckIn(
        query: String,
        checkInId: String,
        limit: Int,
        offset: Int
    ): List<DeviceCheckInActivityFeed> {
        // Returns the raw HttpResponse; each call site decodes it into FindActivityFeedResponse.
        // The request uses request{} with an explicit POST method. FindActivityFeedRequest takes
        // query, checkInId, limit, offset in that order, which differs from the hashtag request
        // below.
        suspend fun postRequest() = httpClient.httpClient.request {
            method = HttpMethod.Post
            url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/get")
            contentType(ContentType.Application.Json)
            setBody(FindActivityFeedRequest(query, checkInId, limit, offset))
        }

        val response = try {
            // Decoding happens inside the try, but only ServiceException.Http is caught. A
            // decoding failure of another type propagates without a sign-in attempt.
            postRequest().body<FindActivityFeedResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            if (signInResponse !is SignInResponse.Success) {
                throw e
            }
            postRequest().body<FindActivityFeedResponse>()
        }
        // Only the activityFeed list is returned to the caller. The FindActivityFeedResponse
        // wrapper is discarded.
        return response.activityFeed
    }

/**
 * Callers needing later feed pages must pass limit and offset themselves.
 */
    // Loads the first page of the activity feed, 20 entries from offset 0.
    suspend fun findActivityFeedForDeviceCheckIn(
        query: String,
        checkInId: String,
    ) = findActivityFeedForDeviceCheckIn(
        query,
        checkInId,
        limit = 20,
        offset = 0
    )

/**
 * The check-in hashtag lookup. It posts a request for hashtags and, on a 401
 * response, signs in again with the refresh token and retries the request once.
 */
    suspend fun findDeviceCheckInHashtags(
        checkInId: String,
        limit: Int,
        offset: Int,
    ): List<DeviceCheckInHashtag> {
        // Unlike the other handlers, this one returns from inside the try and from inside the when
        // branch instead of yielding an expression. FindDeviceCheckInHashtagRequest takes offset,
        // limit, checkInId positionally, the reverse of this method's parameter order. Example:
        // limit 10, offset 30 is sent as (30, 10, checkInId).
        try {
            return httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/getHashtags")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceCheckInHashtagRequest(offset, limit, checkInId))
            }.body<FindDeviceCheckInHashtagResponse>().hashtags
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success ->
                    // no need to retry more than once (if still 401 we'll abort)
                    return httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/getHashtags")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceCheckInHashtagRequest(offset, limit, checkInId))
                    }.body<FindDeviceCheckInHashtagResponse>().hashtags

                else -> throw e
            }
        }
    }

    suspend fun createCheckInTest(req: CreateDeviceTestRequest): DeviceTest {
        // On a 401 the wrapper signs in again with the refresh token and retries once.
        val res = httpClient.put<CreateDeviceTestResponse> {
            // A PUT to the bare /devices/tests path through the wrapper's typed put, with the
            // request object as the body.
            url("${serverConfig.baseCheckInUrl}/devices/tests")
            contentType(ContentType.Application.Json)
            setBody(req)
        }

        // Only the deviceTest field of CreateDeviceTestResponse is returned.
        return res.deviceTest
    }

  // Posts the device test; on a 401 it signs in again with the refresh token and retries once.
  suspend fun updateDeviceTest(deviceTest: DeviceTest): DeviceTest {
    // response is the FindDeviceTestResponse from postDeviceTest. The catch is a single expression
    // with an early throw for non-401 statuses, and the retry result becomes the value of the try.
    val response = try {
      postDeviceTest(deviceTest)
    } catch (exception: ServiceException.Http) {
      HttpWrapper.logger.w(exception)
      if (exception.statusCode != HttpStatusCode.Unauthorized.value) throw exception

      HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
      if (
        httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success
      ) {
        postDeviceTest(deviceTest)
      } else {
        throw exception
      }
    }
    return response.deviceTest
  }

  /**
   * An update posts the DeviceTest itself and decodes a FindDeviceTestResponse, the same response
   * type the find calls use. updateDeviceTest then unwraps deviceTest from it.
   */
  private suspend fun postDeviceTest(deviceTest: DeviceTest): FindDeviceTestResponse =
    httpClient
      .httpClient
      .post {
        url("${serverConfig.baseCheckInUrl}/devices/tests/update")
        contentType(ContentType.Application.Json)
        setBody(deviceTest)
      }
      .body()

/**
 * Finds device tests by their id. The request is sent through the HTTP wrapper; on a 401
 * response the client signs in again with the refresh token and sends the request once more.
 */
    suspend fun findDeviceTest(deviceTestId: Int): DeviceTest {
        // A local helper capturing deviceTestId, so the first attempt and the retry send the same
        // FindDeviceTestRequest to /devices/tests/findById.
        suspend fun performFindDeviceTestRequest(): FindDeviceTestResponse {
            val httpResponse = httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/devices/tests/findById") {
                contentType(ContentType.Application.Json)
                setBody(FindDeviceTestRequest(deviceTestId))
            }
            return httpResponse.body()
        }

        val response = try {
            performFindDeviceTestRequest()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            if (ex.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> performFindDeviceTestRequest()
                    else -> {
                        throw ex
                    }
                }
            } else {
                throw ex
            }
        }

        // Returns only the deviceTest field of the response, whichever attempt produced it.
        return response.deviceTest
    }

    /**
     * Finds the last device test for a check-in id. On a 401 it signs in with the
     * refresh token once and repeats the request.
     */
    suspend fun findLastTestByCheckInId(checkInId: String): DeviceTest {
        return try {
            // The body type is FindDeviceTestsRequest, a plural name for a request about one
            // check-in, while the reply is a single FindDeviceTestResponse. The .deviceTest after
            // the try expression unwraps both the first and the retried reply.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/tests/findLastByCheckInId")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceTestsRequest(checkInId))
            }.body<FindDeviceTestResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(null, "Received 401, trying to sign in with refresh token")
                // Try sign in with refresh token and repeat the request in case of success
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/devices/tests/findLastByCheckInId")
                            contentType(ContentType.Application.Json)
                            setBody(FindDeviceTestsRequest(checkInId))
                        }.body<FindDeviceTestResponse>()
                    }
                    else -> {
                        // Refresh token failed, re-throw
                        throw e
                    }
                }

            } else {
                // Not an auth error, re-throw
                throw e
            }
        }.deviceTest
    }

    /** Throws [ServiceException.Http] */
    public suspend fun countTestsByCheckInId(
        checkInId: String,
    ): Int {
        val response: CountCheckInTestsResponse = try {
            // Inside request{} the method is set last. Order within the builder block does not
            // matter, because the request is sent only after the block completes. The method line
            // is what makes this a POST, since a Ktor request builder defaults to GET.
            val response = httpClient.httpClient.request {
                url("${serverConfig.baseCheckInUrl}/devices/tests/countTestsByCheckInId")
                contentType(ContentType.Application.Json)
                setBody(
                    CountCheckInTestsRequest(
                        checkInId = checkInId,
                    )
                )
                method = HttpMethod.Post
            }
            response.body()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)

            if (ex.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // One retry after a successful refresh-token sign-in; the retry's own errors propagate.
                val refreshResponse = httpClient.authManager.signInWithRefreshToken()
                if (refreshResponse is SignInResponse.Success) {
                    // Same builder as the first attempt, including the explicit POST method.
                    val response = httpClient.httpClient.request {
                        url("${serverConfig.baseCheckInUrl}/devices/tests/countTestsByCheckInId")
                        contentType(ContentType.Application.Json)
                        setBody(
                            CountCheckInTestsRequest(
                                checkInId = checkInId,
                            )
                        )
                        method = HttpMethod.Post
                    }
                    response.body()
                } else throw ex
            } else throw ex
        }

        // Only the totalTests count is returned. When the server reports no tests it is whatever
        // number the response carries, for example 0.
        return response.totalTests
    }

    /**
     * Creates a device check-in repair, retrying once after a refresh-token sign-in
     * when the server answers 401.
     */
    suspend fun createDeviceCheckInRepair(
        req: CheckInRepairsRequest,
    ): CheckInRepairResponse {
        // Both attempts return the full CheckInRepairResponse from inside the try or the if. The
        // throw e after the if is reached only when the refresh sign-in fails, because non-401
        // statuses are thrown by the guard above.
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                val response = httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/create")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
                return response.body()
            }
            throw e
        }
    }

    // Looks up the repairs of a check-in; on a 401 it signs in with the refresh token and retries once.
    suspend fun findRepairsForCheckIn(checkInId: String): List<CheckInRepair> {
        // The check-in id is passed by name as deviceCheckInId, and both attempts return just the
        // checkInRepairs list of FindDeviceCheckInRepairsResponse.
        return try {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceCheckInRepairsRequest(deviceCheckInId = checkInId))
            }
            val responseBody: FindDeviceCheckInRepairsResponse = response.body()
            responseBody.checkInRepairs
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)

            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    val response = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/get")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceCheckInRepairsRequest(deviceCheckInId = checkInId))
                    }
                    val responseBody: FindDeviceCheckInRepairsResponse = response.body()
                    responseBody.checkInRepairs
                }

                else -> throw ex
            }
        }
    }

    /**
     * Deletes a device check-in repair. When the server answers unauthorized, signs in with the
     * refresh token and tries once more.
     */
    suspend fun deleteDeviceCheckInRepair(id: Int): DeleteCheckInRepairResponse {
        try {
            // The delete body is a DeleteCheckInStatusRequest carrying the repair id, while the
            // reply is decoded as DeleteCheckInRepairResponse. The retry builds the same pair.
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/delete")
                contentType(ContentType.Application.Json)
                setBody(DeleteCheckInStatusRequest(id))
            }
            return response.body<DeleteCheckInRepairResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val signInResponse = httpClient.authManager.signInWithRefreshToken()
                    if (signInResponse is SignInResponse.Success) {
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/delete")
                            contentType(ContentType.Application.Json)
                            setBody(DeleteCheckInStatusRequest(id))
                        }
                        return response.body<DeleteCheckInRepairResponse>()
                    }
                    // Reached when the 401 refresh sign-in does not return Success. The original
                    // exception is rethrown.
                    throw e
                }
                else -> throw e
            }
        }
    }

    // Sends the repair update; after a 401 it signs in again with the refresh
    // token and retries the request once.
    suspend fun updateDeviceCheckInRepair(checkInRepair: CheckInRepair): CheckInRepairResponse {
        try {
            // The CheckInRepair itself is the JSON body. The URL is given as the post overload's
            // first argument, and the reply is decoded as CheckInRepairResponse.
            return httpClient.httpClient
                .post(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/update") {
                    contentType(ContentType.Application.Json)
                    setBody(checkInRepair)
                }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        return httpClient.httpClient
                            .post(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/update") {
                                contentType(ContentType.Application.Json)
                                setBody(checkInRepair)
                            }.body()
                    }
                    else -> {
                        throw e
                    }
                }
            }
        }
    }

    // Updates a device's check-in location, retrying once after a refresh-token sign-in when the server answers 401.
    suspend fun updateDeviceCheckInLocation(id: String, location: String): DeviceCheckIn {
        try {
            // The id and location travel in a DeviceCheckInLocationRequest. The reply is decoded
            // straight into DeviceCheckIn, so the updated check-in comes back without a response
            // wrapper.
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/location/update")
                contentType(ContentType.Application.Json)
                setBody(DeviceCheckInLocationRequest(id, location))
            }.body()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val refreshResult = httpClient.authManager.signInWithRefreshToken()
            if (refreshResult is SignInResponse.Success) {
                return httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/location/update")
                    contentType(ContentType.Application.Json)
                    setBody(DeviceCheckInLocationRequest(id, location))
                }.body()
            }
            throw ex
        }
    }

    /**
     * Fetches the list of all device brands, retrying once after signing in again
     * when the server answers 401.
     */
    suspend fun findAllDeviceBrands(): FindDeviceBrandsResponse {
        // The URL is computed once and shared by both GET attempts, so they cannot drift apart.
        // The reply is decoded whole as FindDeviceBrandsResponse.
        val url = "${serverConfig.baseCheckInUrl}/devices/brands/get/all"
        return try {
            val response = httpClient.httpClient.get(url)
            response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        val newResponse = httpClient.httpClient.get(url)
                        return newResponse.body()
                    }

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Fetches the device brands configuration. When the server answers with 401,
     * signs in again with the refresh token and repeats the request once.
     */
    suspend fun findDeviceBrandsConfiguration(): FindDeviceBrandsConfigurationResponse {
        // As in findAllDeviceBrands, the URL is built once and passed to fetch for both attempts.
        val url = "${serverConfig.baseCheckInUrl}/devices/brands/get/configurations"
        try {
            return fetch(url)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse !is SignInResponse.Success) {
                    throw e
                }
                return fetch(url)
            }
        }
    }

    /**
     * Despite its general name, fetch is tied to FindDeviceBrandsConfigurationResponse through its
     * return type. Using it for another endpoint would need a different decode type.
     */
    private suspend fun fetch(url: String): FindDeviceBrandsConfigurationResponse {
        val response = httpClient.httpClient.get(url)
        return response.body()
    }

// Looks up device models on the check-in server. On an unauthorized reply it signs in again
// with the refresh token and retries once.
    /**
     * Finds a device model by name.
     * @param model The model name to find
     * @return FindDeviceModelResponse with the found model
     */
    suspend fun findDeviceModel(model: String): FindDeviceModelResponse {
        // A local helper capturing model. The model name is sent in a FindDeviceModelRequest body
        // to /devices/models/getByName, and the reply is decoded as FindDeviceModelResponse.
        suspend fun findRequest(): FindDeviceModelResponse = httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/models/getByName")
            contentType(ContentType.Application.Json)
            setBody(FindDeviceModelRequest(model))
        }.body()

        return try {
            findRequest()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> findRequest()
                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    // Posts the device model lookup and retries once after a refresh-token sign-in
    // when the server answers unauthorized.
    suspend fun findDeviceModels(type: DeviceTypes, brandId: Int): FindDeviceModelsResponse {
        return try {
            httpClient.httpClient.post {
                // The body pairs the device type with the brand id in a FindDeviceModelsRequest,
                // and the reply is decoded from the declared return type.
                this.url("${serverConfig.baseCheckInUrl}/devices/models/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceModelsRequest(type, brandId))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // This when acts only as a gate. Success yields Unit and falls through to the retry
            // below, and any other sign-in result rethrows the original exception.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> Unit
                else -> throw e
            }
            //Retry
            httpClient.httpClient.post {
                this.url("${serverConfig.baseCheckInUrl}/devices/models/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceModelsRequest(type, brandId))
            }.body()
        }
    }

    // Posts the device model search; when the server answers 401 it signs in with the
    // refresh token and sends the request once more.
    suspend fun getDeviceModels(
        storeId: Int,
        query: String,
        deviceType: List<DeviceTypes>?,
        brands: List<String>?,
        limit: Int,
        offset: Int
    ): FindModelsResponse {
        // FindModelsRequest is built positionally as offset, limit, query, deviceType, brands,
        // storeId, so this method's parameter order does not match the constructor's. Null
        // deviceType or brands lists are passed through as they are.
        suspend fun execute() = httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/devices/models/get/search")
            contentType(ContentType.Application.Json)
            setBody(FindModelsRequest(offset, limit, query, deviceType, brands, storeId))
        }.body<FindModelsResponse>()

        return try {
            execute()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)

            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }

            // user was unauthorized, sign in again with the refresh token
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            if (signInResponse is SignInResponse.Success) {
                // signed in successfully, try again
                execute()
            } else {
                throw ex
            }
        }
    }

    /**
     * Update the taxes of a check-in with the given id
     */
    suspend fun updateCheckInTaxes(id: String, taxes: Double, storeId: Int): DeviceCheckIn {
        // HttpWrapper.post retries once after signing in with the refresh token on a 401
        val response: UpdateCheckInTaxesResponse = httpClient.post {
            // Uses the wrapper's typed post, so there is no local 401 handler here.
            // UpdateCheckInTaxesRequest takes id, taxes, storeId in that order.
            url(serverConfig.baseCheckInUrl + "/devices/checkins/taxes/update")
            contentType(ContentType.Application.Json)
            setBody(
                UpdateCheckInTaxesRequest(
                    id,
                    taxes,
                    storeId
                )
            )
        }

        // Only the updated checkIn from UpdateCheckInTaxesResponse is returned.
        return response.checkIn
    }

    // Looks up the check-in taxes; on a 401 it signs in again with the refresh token and retries once.
    suspend fun findCheckInTaxes(checkInId: String): Double = try {
        // taxes is read with !!, so a response without taxes throws a NullPointerException. That
        // exception is not ServiceException.Http and passes through the catch without a sign-in.
        requestTaxes(checkInId).taxes!!
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> requestTaxes(checkInId).taxes!!
                else -> throw e
            }
        } else {
            throw e
        }
    }

    /**
     * A GET with the check-in id in the path, built with request(urlString) and an explicit
     * method. Both attempts in findCheckInTaxes call it.
     */
    private suspend fun requestTaxes(checkInId: String) =
        httpClient.httpClient.request("${serverConfig.baseCheckInUrl}/devices/checkins/taxes/$checkInId") {
            method = HttpMethod.Get
        }.body<FindCheckInTaxesResponse>()

    suspend fun countCheckInHashtags(
        checkInId: String,
    ): Int {
        // A GET whose body is decoded directly as Int, so the server reply must be a bare number
        // and not an object.
        suspend fun execute(): Int = httpClient.httpClient.request {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/countHashtagsByCheckIn/${checkInId}")
            method = HttpMethod.Get
        }.body()

        // On 401 the request is retried once after signing in again with the refresh token.
        return try {
            execute()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) execute() else throw e
            } else throw e
        }
    }

    /**
     * Posts [req] to replace check-in statuses and returns the server's Boolean answer.
     * On a 401 it signs in with the refresh token and retries the request once.
     * */
    suspend fun replaceCheckInStatus(req: CheckInReplaceStatus): Boolean {
        // The reply body is decoded as a Boolean, inferred from the declared return type in both
        // the first attempt and the retry.
        return try {
            val resp = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/status/replaceCheckInStatus")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            resp.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    // try authorize and retry request
                    if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                        val retryResp = httpClient.httpClient.post {
                            url(serverConfig.baseCheckInUrl + "/devices/checkins/status/replaceCheckInStatus")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }
                        retryResp.body()
                    } else {
                        throw e
                    }
                }

                else -> {
                    throw e
                }
            }
        }
    }

    /**
     * Check if it's allowed to delete a check-in status.
     * On a 401 the request is retried once after a refresh-token sign-in.
     */
    suspend fun allowDeleteCheckInStatus(statusId: Int): Boolean {

        // A GET with statusId in the path whose bare Boolean reply is the method result. The local
        // function is called at most twice.
        suspend fun checkStatus(): Boolean = httpClient
            .httpClient
            .request("${serverConfig.baseCheckInUrl}/devices/checkins/status/allowDeleteCheckInStatus/$statusId") {
                method = HttpMethod.Get
            }.body()

        return try {
            checkStatus()
        } catch (httpE: ServiceException.Http) {
            HttpWrapper.logger.w(httpE)

            if (httpE.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    checkStatus()
                } else {
                    throw httpE
                }
            } else {
                throw httpE
            }
        }
    }

    /**
     * Finds the notifications of a specific check-in status.
     * On a 401 answer it signs in with the refresh token and retries the request once.
     * @param statusId the identifier of the check-in status.
     * @return [CheckInStatusNotificationsResponse] containing the notifications.
     */
    suspend fun findStatusNotifications(statusId: Int): CheckInStatusNotificationsResponse {
        return try {
            // Uses the findStatusNotifications path. getCheckinStatusNotifications reads the same
            // response type from the different statusNotifications path, so the two are not
            // interchangeable when one endpoint changes.
            httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/status/findStatusNotifications/$statusId")
            }.body<CheckInStatusNotificationsResponse>()
        } catch (exception: ServiceException.Http) {
            HttpWrapper.logger.w(t = exception)
            if (exception.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        httpClient.httpClient.get {
                            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/findStatusNotifications/$statusId")
                        }.body<CheckInStatusNotificationsResponse>()
                    }
                    else -> {
                        throw exception
                    }
                }
            } else {
                throw exception
            }
        }
    }

    /**
     * Creates a check-in status notification on the server. If the first attempt is
     * rejected as unauthorized, the request is retried once after a refresh-token sign-in.
     */
    suspend fun createStatusNotification(
        req: CreateCheckInStatusNotificationRequest,
    ): CheckInStatusNotificationResponse {
        // Goes through the wrapper's typed post, so no catch is needed here. The full
        // CheckInStatusNotificationResponse is returned.
        val result = httpClient.post<CheckInStatusNotificationResponse> {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/notifications/create")
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return result
    }

    /**
     * Updates a checkin status notification.
     * On a 401 the wrapper signs in with the refresh token and retries once.
     */
    suspend fun updateStatusNotification(req: UpdateCheckInStatusNotificationRequest): CheckInStatusNotificationResponse =
        httpClient.post {
            // The typed post's type parameter is inferred from the declared return type,
            // CheckInStatusNotificationResponse. Changing the return type changes what is decoded.
            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/notifications/update")
            contentType(ContentType.Application.Json)
            setBody(req)
        }

    /**
     * Finds device brands by a list of brand names.
     * On a 401 answer it signs in again with the refresh token and retries once.
     *
     * @param brandsName A list of brand names to search for.
     * @return A [FindDeviceBrandsResponse] for the given brand names.
     * @throws ServiceException.Http on failure.
     */
    suspend fun findDeviceBrandsByName(
        brandsName: List<String>
    ): FindDeviceBrandsResponse {
        return try {
            // Both attempts call sendBrandsRequest, so each one gets a newly built request.
            sendBrandsRequest(brandsName)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            if(e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // The authManager comes from the authenticated wrapper, the same one whose inner
            // client sent the request.
            val authManager = httpClient.authManager
            val result = authManager.signInWithRefreshToken()
            if(result is SignInResponse.Success) {
                sendBrandsRequest(brandsName)
            } else {
                throw e
            }
        }
    }

    /** Send a find device brands by brand names request to server */
    private suspend fun sendBrandsRequest(brandsName: List<String>): FindDeviceBrandsResponse {
        // Builds the request by hand as an HttpStatement over a new HttpRequestBuilder, then
        // executes it on the inner client. Each call creates its own builder, so the retry does
        // not reuse the first attempt's builder. Calling execute() with no block reads the
        // response so that body() can decode it afterwards.
        return HttpStatement(
            builder = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url("${serverConfig.baseCheckInUrl}/devices/brandsByName")
                contentType(ContentType.Application.Json)
                setBody(DeviceBrandsByNameRequest(brandsName))
            },
            client = httpClient.httpClient
        ).execute().body<FindDeviceBrandsResponse>()
    }

    companion object {
        /**
         * A path suffix appended to baseCheckInUrl. Within this class it is used only by
         * findDeviceModelsByName, for both the first attempt and the retry.
         */
        const val DEVICES_MODELS_POST_BY_NAME = "/devices/modelsByName"
    }

    /**
     * Find device models by name.
     * On a 401 answer signs in again with the refresh token and posts once more.
     *
     * @param modelsName device names
     *
     */
    suspend fun findDeviceModelsByName(modelsName: List<String>): FindDeviceModelsResponse {
        try {
            // The list of names is wrapped in DeviceModelsByNameRequest. The reply is the same
            // FindDeviceModelsResponse type that findDeviceModels and findAllDeviceModels return.
            return httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + DEVICES_MODELS_POST_BY_NAME)
                contentType(ContentType.Application.Json)
                setBody(
                        DeviceModelsByNameRequest(
                                (modelsName)
                        ))
            }.body<FindDeviceModelsResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    return httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + DEVICES_MODELS_POST_BY_NAME)
                        contentType(ContentType.Application.Json)
                        setBody(
                                DeviceModelsByNameRequest(
                                        (modelsName)
                                ))
                    }.body<FindDeviceModelsResponse>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // On a 401 reply, signs in with the refresh token and retries the request once.
    suspend fun findAllDeviceModels(): FindDeviceModelsResponse =
        try {
            // A GET with no body. The decode type comes from the declared return type,
            // FindDeviceModelsResponse.
            httpClient.httpClient.get(serverConfig.baseCheckInUrl + "/devices/allModels").body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(exception = e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val response = httpClient.authManager.signInWithRefreshToken()
                    when (response) {
                        is SignInResponse.Success ->
                            httpClient.httpClient
                                .get(serverConfig.baseCheckInUrl + "/devices/allModels")
                                .body()
                        else -> throw e
                    }
                }
                else -> throw e
            }
        }

    /**
     * Builds the same path that fetchStatusByCheckIn requests but sends nothing, so the two must
     * change together. The id is inserted as it is, with no URL encoding.
     */
    fun getCheckInStatusUrl(checkInId: String): String {
        return serverConfig.baseCheckInUrl + "/devices/checkins/$checkInId/status"
    }

    /**
     * Builds a ticket preview URL from the store id alone, under /tickets rather than /devices. No
     * request is made.
     */
    fun getCheckInStatusPreviewUrl(storeId: Int): String {
        return serverConfig.baseCheckInUrl + "/tickets/$storeId/status-preview"
    }

    suspend fun createCheckInFile(request: CheckInFileRequest): DeviceCheckInFile {
        try {
            // The reply is decoded as FindCheckInFileResponse, and its checkInFile is read with
            // !!. A reply without a file raises a NullPointerException that this catch does not
            // handle.
            val response: HttpResponse = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/file/create")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            return response.body<FindCheckInFileResponse>().checkInFile!!
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val authManager: AuthManager = httpClient.authManager
                val refreshSignInResponse = authManager.signInWithRefreshToken()

                if (refreshSignInResponse is SignInResponse.Success) {
                    val response: HttpResponse = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/file/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }

                    return response.body<FindCheckInFileResponse>().checkInFile!!
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // Creates a check-in ticket file; on a 401 it signs in with the refresh token and retries once.
    suspend fun createTicketInFile(request: CreateFileRequest): CheckInFile {
        return try {

            // The try expression yields a CreateFileResponse from either attempt, and the trailing
            // .checkInFile!! unwraps it once. The result is a CheckInFile from the other model
            // package, not a DeviceCheckInFile.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/tickets/file/create")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<CreateFileResponse>()
        }
        catch (e: ServiceException.Http)
        {
            HttpWrapper.logger.w(exception = e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value)
            {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()

                if (signInResponse is SignInResponse.Success)
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/tickets/file/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<CreateFileResponse>()
                else
                    throw e
            }
            else
                throw e
        }.checkInFile!!
    }

    // Posts the gzipped device logs. The wrapper's post retries the request once after a 401,
    // when signing in again with the refresh token succeeds.
    suspend fun uploadCheckInDeviceRawFile(
        request: CheckInDeviceLogsRequest
    ) {
        // Uses the wrapper's typed post with Unit as the result, so the reply body is not read for
        // data.
        httpClient.post<Unit> {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/deviceLogs/upload")
            contentType(ContentType.Application.Json)
            // The request is first serialized to a JSON string with the default Json instance, so
            // any custom serializer settings on the client do not apply to this body.
            val bodyJson = Json.encodeToString<CheckInDeviceLogsRequest>(request)
            // The JSON text is compressed with ApiClientPlatform.encodeToGzip before being set as
            // the body.
            val body = ApiClientPlatform.encodeToGzip(bodyJson)
            setBody(body, typeInfo<CheckInDeviceLogsRequest>())
            // The Content-Encoding gzip header tells the server the body is compressed, while the
            // content type still declares JSON.
            headers { append(HttpHeaders.ContentEncoding, "gzip") }
        }
    }

    /**
     *
     * @param checkInId check-in identifier
     * @return return file with photo of device check-in
     *  @throws [ServiceException]
     */
    suspend fun getLastCheckInPhoto(checkInId: String): DeviceCheckInFile {
        // A lambda rather than a local function, built with prepareRequest and then execute(). It
        // is called at most twice, and each call issues a new GET for the check-in's file.
        val fetch: suspend () -> FindCheckInFileResponse = {
            httpClient.httpClient
                .prepareRequest("${serverConfig.baseCheckInUrl}/devices/checkins/file/$checkInId") {
                    method = HttpMethod.Get
                }.execute()
                .body()
        }

        val response = try {
            fetch()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)

            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            if (signInResponse !is SignInResponse.Success) {
                throw e
            }

            // Single retry after a successful re-sign-in; a second failure propagates.
            fetch()
        }

        // checkInFile is read with !!. If the check-in has no photo, this throws a
        // NullPointerException after the HTTP call has succeeded.
        return response.checkInFile!!
    }

    // Sends the delete request; on a 401 it signs in again with the refresh token and retries once.
    suspend fun deleteCheckInPhoto(req: DeleteCheckInPhotoRequest): DeleteCheckInFileResponse {
        try {
            // A DELETE that carries a JSON body, set by assigning method inside request{}.
            // Removing the method line would send it as a GET.
            return httpClient.httpClient.request {
                this.url("${serverConfig.baseCheckInUrl}/devices/checkins/file/delete")
                this.contentType(ContentType.Application.Json)
                this.setBody(req)
                this.method = HttpMethod.Delete
            }.body()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            if (ex.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    return httpClient.httpClient.request {
                        this.url("${serverConfig.baseCheckInUrl}/devices/checkins/file/delete")
                        this.contentType(ContentType.Application.Json)
                        this.setBody(req)
                        this.method = HttpMethod.Delete
                    }.body()
                } else {
                    throw ex
                }
            } else {
                throw ex
            }
        }
    }

// Updates the photos of a device check-in activity feed.
// On a 401 it signs in again with the refresh token and retries once.
    suspend fun updateDeviceCheckInActivityFeed(req: UpdateActivityFeedPhotosRequest): DeviceCheckInActivityFeed {
        try {
            // A PUT whose reply is decoded as DeviceCheckInActivityFeed, the same type
            // createDeviceCheckInActivityFeed returns.
            val response = httpClient.httpClient.put {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/updateCheckInPhotos")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                // Sign in again with the refresh token and retry once
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        return httpClient.httpClient.put {
                            url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/updateCheckInPhotos")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body()
                    }
                    else -> throw e
                }
            } else throw e
        }
    }

  /**
   * Downloads the check-in photo at [url] over the unauthenticated client
   * and writes its bytes to [downloadedFile] on the IO dispatcher.
   */
  suspend fun downloadCheckInPhoto(url: String, downloadedFile: BufferedSink) {
    // The whole photo is loaded into memory as a ByteArray before anything is written, so memory
    // use grows with the file size.
    val content = httpClientNoAuth.get<ByteArray>(url)

    // The write moves to Dispatchers.IO because writing to an okio sink can block. The sink is
    // neither flushed nor closed here, so the caller keeps ownership of it.
    withContext(Dispatchers.IO) {
      downloadedFile.write(content)
    }
  }

// getCheckedModels requests the checked device models from the server and, on a 401
// response, signs in again with the refresh token and retries the request once.
    suspend fun getCheckedModels(
        query: String,
        deviceType: List<DeviceTypes>?,
        brands: List<String>?
    ): List<String> {
        return try {
            // FindModelsRequest is built with named arguments for deviceType, query and brands
            // only. Its other fields take whatever defaults the class declares. The reply is
            // decoded as a plain list of strings.
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/models/get/checked")
                contentType(ContentType.Application.Json)
                setBody(
                    FindModelsRequest(
                        deviceType = deviceType,
                        query = query,
                        brands = brands
                    )
                )
            }
            response.body<List<String>>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        val response = httpClient.httpClient.post {
                            url(serverConfig.baseCheckInUrl + "/devices/models/get/checked")
                            contentType(ContentType.Application.Json)
                            setBody(
                                FindModelsRequest(
                                    deviceType = deviceType,
                                    query = query,
                                    brands = brands
                                )
                            )
                        }
                        response.body<List<String>>()
                    }

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    // On a 401 the wrapper signs in with the refresh token and sends the archive once more.
    suspend fun archiveDeviceCheckIn(req: ArchiveCheckInsRequest) {
        // Uses the wrapper's typed put with Unit, so the method returns nothing and any error
        // surfaces from the wrapper.
        httpClient.put<Unit> {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/archive")
            contentType(ContentType.Application.Json)
            setBody(req)
        }
    }

    /**
     * Unarchive device check-ins
     * @param req -> [ArchiveCheckInsRequest] request body
     */
    suspend fun unarchiveDeviceCheckIn(req: ArchiveCheckInsRequest) {

        try {
            // Shares ArchiveCheckInsRequest with archiveDeviceCheckIn but targets /unarchive. It
            // uses request{} with an explicit PUT, and the Unit body is read only to complete the
            // call.
            httpClient.httpClient.request {
                method = HttpMethod.Put
                url(serverConfig.baseCheckInUrl + "/devices/checkins/unarchive")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(m = "Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        httpClient.httpClient.request {
                            method = HttpMethod.Put
                            url(serverConfig.baseCheckInUrl + "/devices/checkins/unarchive")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body<Unit>()
                    }

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Looks up a check-in file by its id. If the server answers as unauthorized, signs in again
     * with the refresh token and retries the request once.
     */
    public suspend fun findCheckInFileById(
        id: Int,
    ): DeviceCheckInFile {
        return try {
            // The id goes into the path, and checkInFile is read with !!. A reply without a file
            // throws a NullPointerException outside the 401 handling.
            val response: FindCheckInFileResponse = httpClient.httpClient.get(
                urlString = "${serverConfig.baseCheckInUrl}/devices/checkins/filesById/$id",
            ).body()
            response.checkInFile!!
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    val reRequest: FindCheckInFileResponse = httpClient.httpClient.get(
                        urlString = "${serverConfig.baseCheckInUrl}/devices/checkins/filesById/$id",
                    ).body()
                    reRequest.checkInFile!!
                }

                else -> throw e
            }
        }
    }

    // Fetches check-in analytics status, retrying once after a refresh-token sign-in when the
    // server answers unauthorized.
    suspend fun findCheckInsStatusAnalytics(storeId: Int, range: DateRange): CheckInAnalyticStatusResponse {
        try {
            // The DateRange is unpacked into from and to for CheckInAnalyticRequest, together with
            // the store id. The reply is decoded as CheckInAnalyticStatusResponse.
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/status")
                contentType(ContentType.Application.Json)
                setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) throw e
                else return httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/status")
                    contentType(ContentType.Application.Json)
                    setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
                }.body()
            }
        }
    }

/**
 * Fetches the device check-in analytics for a store, and retries the request
 * after signing in again when the server answers with an unauthorized status.
 */
    suspend fun findCheckInsDeviceAnalytics(storeId: Int, range: DateRange): CheckInAnalyticDeviceResponse {
        return try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/device")
                contentType(ContentType.Application.Json)
                setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
            }
            response.body<CheckInAnalyticDeviceResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // The empty Success branch works as a gate. Any other sign-in result rethrows, and
            // success falls through to the retry.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {}
                else -> throw e
            }
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/device")
                contentType(ContentType.Application.Json)
                setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
            }
            response.body<CheckInAnalyticDeviceResponse>()
        }
    }

    /**
     * Adds a customer contact to a check-in
     * @param checkInId The id of the check-in to update
     * @param customerContactId The id of the customer contact
     */
    suspend fun addCustomerContact(checkInId: String, customerContactId: Int) {
        // Uses the wrapper's typed put. The check-in id and the contact id are passed by name into
        // CheckInCustomerContactRequest.
        httpClient.put<Unit> {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/customer/contact")
            contentType(ContentType.Application.Json)
            setBody(
                CheckInCustomerContactRequest(
                    checkInId = checkInId,
                    customerContactId = customerContactId
                )
            )
        }
    }

    // Posts the check-in photo to the convert endpoint; if the server answers
    // unauthorized, signs in again with the refresh token and retries once
    // before returning the converted base64 content.
    suspend fun convertCheckInPhoto(
        fileRequest: ConvertFileRequest,
    ): String {
        return try {
            // Only fileContent is copied from the ConvertFileRequest into the
            // ConvertHeicFileRequest body, and the endpoint sits under /buybacks. The trailing
            // .fileBase64 unwraps the reply of whichever attempt succeeded.
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/buybacks/file/convert-heic")
                contentType(ContentType.Application.Json)
                setBody(
                    ConvertHeicFileRequest(
                        fileRequest.fileContent,
                    )
                )
            }.body<ConvertFileResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val isRefreshTokenSuccessful =
                    httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success
                if (isRefreshTokenSuccessful) {
                    httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/buybacks/file/convert-heic")
                        contentType(ContentType.Application.Json)
                        setBody(
                            ConvertHeicFileRequest(
                                fileRequest.fileContent,
                            )
                        )
                    }.body<ConvertFileResponse>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }.fileBase64
    }

    // Sends an immediate status notification for a check-in. If the request is rejected as
    // unauthorized, signs in with the refresh token and retries once.
    suspend fun immediateStatusNotification(checkinId: Int) {

        try {
            // A GET with the numeric check-in id in the path. Returning body<Unit>() only
            // completes the call.
            return httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/notifications/immediate/$checkinId")
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val result = httpClient.authManager.signInWithRefreshToken()
                if (result is SignInResponse.Success) {
                    return httpClient.httpClient.get {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/notifications/immediate/$checkinId")
                    }.body<Unit>()
                }
            }

            // Reached for any non-401 status and for a 401 whose refresh sign-in failed. The first
            // exception is rethrown.
            throw e
        }
    }

    // Looks up a check-in status notification, retrying once after refreshing the sign-in
    // when the server answers 401.
    suspend fun getCheckinStatusNotifications(statusId: Int): CheckInStatusNotificationsResponse {
        return try {
            // Uses the statusNotifications path, which differs from findStatusNotifications,
            // though both decode CheckInStatusNotificationsResponse.
            val call = httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/statusNotifications/$statusId")
            }
            call.body<CheckInStatusNotificationsResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                throw e
            }
            val call = httpClient.httpClient.get {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/statusNotifications/$statusId")
            }
            call.body<CheckInStatusNotificationsResponse>()
        }
    }

    // Posts the notification date; on 401 refreshes the sign-in and retries once.
    suspend fun updateCheckInNotificationDate(
        checkinId: Int,
        useTodayDate: Boolean,
    ) {
        try {
            // CheckinNotificationDateRequest takes the check-in id and the useTodayDate flag
            // positionally. The reply is read as Unit.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/updateNotificationDate")
                contentType(ContentType.Application.Json)
                setBody(CheckinNotificationDateRequest(checkinId, useTodayDate))
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val result = httpClient.authManager.signInWithRefreshToken()

                if (result is SignInResponse.Success) {
                    // try again after successful login
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/updateNotificationDate")
                        contentType(ContentType.Application.Json)
                        setBody(CheckinNotificationDateRequest(checkinId, useTodayDate))
                    }.body<Unit>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Builds a ticket status URL from the ticket uuid, inserted as it is. No request is sent.
     */
    fun getTicketStatusUrl(ticketuuid: String) : String{
        return "${serverConfig.baseCheckInUrl}/tickets/$ticketuuid/status"
    }

    // Sends the review-generation request for a ticket. On a 401 it signs in again
    // with the refresh token and retries the request once.
    suspend fun generateReviewRequests(ticketId: Int) {
        try {
            // The ticket id is sent by name in TicketReviewGenerateRequest, and the Unit reply
            // only confirms that the call finished.
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/tickets/reviews-generate")
                contentType(ContentType.Application.Json)
                setBody(TicketReviewGenerateRequest(ticketId = ticketId))
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                    val signInResponse = httpClient.authManager.signInWithRefreshToken()
                    if (signInResponse is SignInResponse.Success) {
                        // Retry the same request once after signing in again.
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/tickets/reviews-generate")
                            contentType(ContentType.Application.Json)
                            setBody(TicketReviewGenerateRequest(ticketId = ticketId))
                        }.body<Unit>()
                    } else {
                        throw e
                    }
                }
                else -> throw e
            }
        }
    }

    suspend fun getSmartphoneDeviceModels(
        query: String,
        offset: Int,
        limit: Int,
        countryCode: String,
        organizationId: Int,
        testType: TradeinModes
    ): List<DeviceModel> {
        // On a 401 the request is sent once more after signing in with the refresh token.
        val response = try {
            // DeviceModelsPricingRequest takes query, offset, limit, countryCode, organizationId,
            // testType positionally; here offset comes before limit. The method is set to POST
            // explicitly inside request{}.
            httpClient.httpClient.request {
                url(serverConfig.baseCheckInUrl + "/devices/models/devices-pricing")
                contentType(ContentType.Application.Json)
                method = HttpMethod.Post
                setBody(DeviceModelsPricingRequest(query, offset, limit, countryCode, organizationId, testType))
            }.body<DeviceModelsPricingResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val signInResult = httpClient.authManager.signInWithRefreshToken()
                    when (signInResult) {
                        is SignInResponse.Success -> {
                            httpClient.httpClient.request {
                                url(serverConfig.baseCheckInUrl + "/devices/models/devices-pricing")
                                contentType(ContentType.Application.Json)
                                method = HttpMethod.Post
                                setBody(DeviceModelsPricingRequest(query, offset, limit, countryCode, organizationId, testType))
                            }.body<DeviceModelsPricingResponse>()
                        }

                        else -> throw e
                    }
                }

                else -> throw e
            }
        }

        // Only the models list of DeviceModelsPricingResponse is returned.
        return response.models
    }

    /**
     * Find the device brands for the given device type
     * @param type the type of the device
     * @throws ServiceException.Http if unable to communicate with the server
     * @return the brands found
     */
    suspend fun findDeviceBrands(type: DeviceTypes): FindDeviceBrandsResponse {
        try { // Request with access token
            // The device type is wrapped in FindDeviceBrandsRequest, and the reply is decoded
            // whole as FindDeviceBrandsResponse.
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/brands/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceBrandsRequest(type))
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Sign in with refresh token
                val response = httpClient.authManager.signInWithRefreshToken()
                if (response is SignInResponse.Success) {
                    val retryResponse = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/brands/get")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceBrandsRequest(type))
                    }
                    return retryResponse.body()
                }
            }

            // Shared exit for non-401 errors and for a 401 whose refresh sign-in failed. A
            // successful retry returns before this line.
            throw e
        }
    }
}
