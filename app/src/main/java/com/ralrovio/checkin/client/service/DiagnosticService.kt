/*
 * Exposes the check-in server's diagnostic endpoints as suspend calls covering batches, batch
 * statuses, batch tests, device grades, duplicate checks, credits and feature access. Each call
 * joins serverConfig.baseCheckInUrl with a fixed path, sends a JSON body or puts an id in the
 * path, and returns one field of the decoded reply or the whole reply. Most methods call the Ktor
 * client exposed as httpClient.httpClient and handle ServiceException.Http themselves. They log
 * it, and on status 401 call authManager.signInWithRefreshToken; on SignInResponse.Success they
 * send the identical request once more, otherwise they rethrow the original exception. The
 * remaining methods call the wrapper's typed get or post helpers and catch nothing here. The class
 * keeps no state between calls beyond its two dependencies, so calls need no particular order.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateResponse
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateResponse
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestResponse
import com.ralrovio.checkin.server.model.diagnostic.CreateDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.DeviceDuplicatedRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceDuplicatedResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureAccess
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticFeatureAccessResponse
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import com.ralrovio.checkin.server.model.diagnostic.FindBatchStatusesForStoreResponse
import com.ralrovio.checkin.server.model.diagnostic.FindBatchesForStoreResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsRequest
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchesRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchNewStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.UpdateDeviceGradeRequest
import com.ralrovio.checkin.server.model.vendor.FindBatchRequest
import com.ralrovio.checkin.server.model.vendor.FindBatchResponse
import com.ralrovio.logger.Logger
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType


/**
 * Holds only its two constructor dependencies. httpClient provides both the raw Ktor client and
 * the authManager used for the refresh-token sign-in. serverConfig provides baseCheckInUrl, which
 * prefixes every endpoint path in this class.
 */
class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Posts the batch request; on a 401 it signs in with the refresh token and retries once.
    suspend fun createBatch(
        req: BatchCreateRequest
    ): DeviceBatch {
        // Only ServiceException.Http is caught below, so any other failure, such as a decoding or
        // I/O error, leaves this method unchanged and without a retry.
        try {
            val response: HttpResponse = httpClient.httpClient.post() {
                this.url(serverConfig.baseCheckInUrl + "/diagnostic/batches/create")
                this.contentType(ContentType.Application.Json)
                setBody(req)
            }
            // The reply is decoded as BatchCreateResponse and only its deviceBatch is returned;
            // the wrapper object is dropped.
            return response.body<BatchCreateResponse>().deviceBatch
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            // Example: a first answer of 401 leads to the sign-in, while a 500 skips this block
            // and reaches the rethrow at the end of the catch.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                // try again
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // The refreshed session is held by authManager, not by this class, so the retry
                // below picks it up only through the shared httpClient.
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                when (signInResponse) {
                    is SignInResponse.Success -> {
                        // Retry the request
                        val response = httpClient.httpClient.post() {
                            this.url(serverConfig.baseCheckInUrl + "/diagnostic/batches/create")
                            this.contentType(ContentType.Application.Json)
                            setBody(req)
                        }
                        // This second post sits inside the catch block, so a failure here, even
                        // another 401, is not caught again and propagates to the caller.
                        return response.body<BatchCreateResponse>().deviceBatch
                    }
                    else -> {
                        // If sign-in fails, re-throw the original exception
                        throw e
                    }
                }
            }
            // Reached for every status other than 401.
            throw e
        }
    }

// Updates the status of a diagnostic batch on the server. The request goes through
// HttpWrapper.post, which on a 401 answer signs in again with the refresh token
// and posts once more.
	suspend fun updateBatchSetNewStatus(req: UpdateBatchNewStatusRequest): DeviceBatch {
		// Uses the wrapper's typed post helper with BatchCreateResponse as the decoded type, so
		// the reply is expected to have the same shape as the create call's reply.
		val response = httpClient.post<BatchCreateResponse> {
			url("${serverConfig.baseCheckInUrl}/diagnostic/batches/updateStatus")
			contentType(ContentType.Application.Json)
			setBody(req)
		}
		// Only the deviceBatch field is handed back to the caller.
		return response.deviceBatch
	}

    // Looks up the batch by purchase-order number; on a 401 the sign-in is
    // refreshed with the refresh token and the request is sent once more.
    suspend fun findBatchByPoNumber(req: BatchByPoNumberRequest): DeviceBatch? {
        // The try is an expression, so response is either the first decoded reply or the retried
        // one; both branches must yield FindDeviceBatchResponse.
        val response = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/findByPoNumber")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<FindDeviceBatchResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // Any status other than 401 falls to the else branch and is rethrown unchanged.
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val signInResult = httpClient.authManager.signInWithRefreshToken()
                    if (signInResult is SignInResponse.Success) {
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/findByPoNumber")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body<FindDeviceBatchResponse>()
                    } else {
                        throw e
                    }
                }

                else -> {
                    throw e
                }
            }
        }

        // The nullable deviceBatch is passed through as is, so callers must handle null
        // themselves.
        return response.deviceBatch
    }

    /*
     * Posts a batch query to the server, retries once after signing in again
     * when the server answers 401, and returns the parsed result.
     */
    suspend fun findBatchesForStore(
        query: String,
        date: DateFilter,
        statuses: Set<String>,
        storeId: Int,
        limit: Int,
        offset: Int,
    ): FindBatchesForStoreResponse {
        // The same FindDeviceBatchesRequest is built again for the retry from the unchanged
        // arguments, so both attempts ask for the same page. The date argument is sent as
        // dateFilter, and offset and limit select the page.
        try {
            val response: HttpResponse = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/get")
                contentType(ContentType.Application.Json)
                setBody(
                    FindDeviceBatchesRequest(
                        offset = offset,
                        limit = limit,
                        storeId = storeId,
                        query = query,
                        dateFilter = date,
                        statuses = statuses
                    )
                )
            }
            // The return type FindBatchesForStoreResponse fixes the type that body() decodes, so
            // the whole reply object is returned.
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // An early throw keeps the retry path flat: every status other than 401 leaves here
            // with the original exception.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e

            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // Only a SignInResponse.Success lets the retry run; every other outcome rethrows the
            // 401 exception, not anything describing the sign-in failure.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) throw e
            // A failure of this retry is not caught by the surrounding try and reaches the caller
            // directly.
            val response: HttpResponse = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/get")
                contentType(ContentType.Application.Json)
                setBody(
                    FindDeviceBatchesRequest(
                        offset = offset,
                        limit = limit,
                        storeId = storeId,
                        query = query,
                        dateFilter = date,
                        statuses = statuses
                    )
                )
            }
            return response.body()
        }
    }

    // Looks up a diagnostic batch by its identifier over HTTP. When the first
    // request is refused as unauthorized, the wrapper tries to renew the session
    // with the refresh token and sends the lookup once more.
    suspend fun findDeviceBatch(batchId: String): DeviceBatch {
        // Uses the wrapper's typed post helper. The request and response types come from the
        // vendor model package, while the URL is a diagnostic endpoint.
        val res: FindBatchResponse = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/find")
            contentType(ContentType.Application.Json)
            setBody(FindBatchRequest(batchId))
        }
        return res.deviceBatch
    }

    /**
     * Fetches the batch statuses for one store. A 401 from the server is
     * answered by the wrapper with a refresh-token sign-in and one retry.
     */
    suspend fun findBatchStatusesForStore(storeId: Int): List<BatchStatus> {
        // The store id goes into the URL path and no body is sent. For example, storeId 7 requests
        // the path /diagnostic/batches/status/7.
        val res = httpClient.get<FindBatchStatusesForStoreResponse> {
            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/$storeId")
        }
        return res.batchStatuses
    }

    suspend fun createBatchStatus(req: CreateBatchStatusRequest): BatchStatus {
        // A local function keeps the first attempt and the retry identical. preparePost then
        // execute sends the request, and body() decodes the reply as BatchStatusResponse, the
        // declared return type.
        suspend fun send(): BatchStatusResponse {
            return httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.execute().body()
        }

        // Declared without a value because it is assigned either by the first send or by the
        // retry. Every other path throws, so it is always set before the return.
        var response: BatchStatusResponse
        try {
            response = send()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e, null)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(null, "Received 401, trying to sign in with refresh token")
                // Retry once after refreshing the session; a second failure propagates.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Runs inside the catch block, so a second failure is not retried again.
                    response = send()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
        // Only the batchStatus field of the reply is returned.
        return response.batchStatus
    }

    /**
     * Update batch status. On an unauthorized response it signs in with the
     * refresh token and posts the update once more.
     */
    suspend fun updateBatchStatus(req: UpdateBatchStatusRequest): BatchStatus {
        // The whole try/catch is an expression whose value is a BatchStatusResponse from either
        // attempt; batchStatus is read from it at the end.
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/update")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<BatchStatusResponse>()

        } catch (ex: ServiceException.Http) {
            // Checks the minimum log level before logging, so a warning is written only when WARN
            // ranks at or above Logger.minLogLevel.
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal)
                HttpWrapper.logger.log(Logger.Level.WARN, HttpWrapper.logger.tag, ex, null)
            // Every status other than 401 is rethrown here without a sign-in attempt.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value)
                throw ex
            
            // The debug message follows the same level check, logging only when DEBUG is at or
            // above the minimum level.
            if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal)
                HttpWrapper.logger.log(Logger.Level.DEBUG, HttpWrapper.logger.tag, null, "Received 401, trying to sign in with refresh token")
            
            // The when produces the value of the catch branch: the retried reply on
            // SignInResponse.Success, otherwise the original exception is thrown.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/update")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body<BatchStatusResponse>()
                    
                }
                
                else -> {
                    
                    throw ex
                }
            }
        }.batchStatus
    }

    // Sends the delete request; on 401 it signs in again with the refresh token and retries once.
    suspend fun deleteBatchStatus(id: Int): DeleteBatchStatusResponse = try {
        // Built with prepareRequest so the DELETE can carry a JSON body holding the id.
        httpClient.httpClient.prepareRequest {
            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/delete")
            contentType(ContentType.Application.Json)
            setBody(DeleteBatchStatusRequest(id))
            // The method is set explicitly because prepareRequest does not fix it the way the
            // named verb helpers do.
            method = HttpMethod.Delete
        }
            .execute()
            .body()
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(cause = e) { null }
        // Only a 401 continues to the sign-in; all other statuses rethrow.
        if (e.statusCode != HttpStatusCode.Unauthorized.value) {
            throw e
        }
        HttpWrapper.logger.d {
            "Received 401, trying to sign in with refresh token"
        }
        // The branch value is the method's result, so the retried reply is returned whole as
        // DeleteBatchStatusResponse.
        when (httpClient.authManager.signInWithRefreshToken()) {
            is SignInResponse.Success -> {
                httpClient.httpClient.prepareRequest {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/delete")
                    contentType(ContentType.Application.Json)
                    setBody(DeleteBatchStatusRequest(id))
                    method = HttpMethod.Delete
                }
                    .execute()
                    .body()
            }

            else -> {
                throw e
            }
        }
    }

    // Creates a batch test on the server, retrying once after a refresh-token sign-in
    // when the server answers with an unauthorized status.
    suspend fun createBatchTest(
        req: CreateBatchTestRequest
    ): DeviceBatchTest {
        // A suspend lambda captures req, so the first call and the retry send the same PUT to the
        // tests endpoint.
        val doReq = suspend {
            httpClient.httpClient
                .put {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/tests")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
                .body<CreateBatchTestResponse>()
        }

        // resp holds the CreateBatchTestResponse from whichever attempt succeeded.
        val resp = try {
            doReq()
        } catch (exc: ServiceException.Http) {
            HttpWrapper.logger.w(exc)

            if (exc.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

                // On SignInResponse.Success the lambda runs a second time; a failure there is not
                // caught by this try.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> doReq()
                    else -> throw exc
                }
            } else {
                throw exc
            }
        }

        // Returns only deviceTest from the decoded reply.
        return resp.deviceTest
    }

    // Submits a device grade; on a 401 it signs in with the refresh token and retries once.
    public suspend fun createDeviceGrade(req: CreateDeviceGradeRequest): DeviceGrade =
        try {
            // Sent as a POST to the grades create endpoint with req as the JSON body.
            httpClient.httpClient
                .post {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/create")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }.body<DeviceGradeResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val authManager = httpClient.authManager
            // The authManager is read once into a local and then asked to sign in with the refresh
            // token. Any result other than SignInResponse.Success rethrows the first exception.
            when (authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    httpClient.httpClient
                        .post {
                            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/create")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body<DeviceGradeResponse>()
                }
                else -> throw e
            }
        }.deviceGrade

    // Sends a device grade update; on a 401 it signs in again with the refresh token
    // and retries the request once.
    suspend fun updateDeviceGrade(req: UpdateDeviceGradeRequest): DeviceGrade {

        // A local function that sends the update as a PUT through prepareRequest and unwraps
        // deviceGrade. The retry path therefore returns the same type without further unwrapping.
        suspend fun send(): DeviceGrade = httpClient.httpClient
            .prepareRequest {
                url(serverConfig.baseCheckInUrl + "/diagnostic/batches/grades/update")
                contentType(ContentType.Application.Json)
                setBody(req)
                // Setting the method to Put matters here. Without it the request would not go out
                // as an update with this body.
                method = HttpMethod.Put
            }
            .execute()
            .body<DeviceGradeResponse>()
            .deviceGrade

        // The try expression yields the DeviceGrade of the first or the retried attempt.
        return try {
            send()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> send()
                else -> throw e
            }
        }
    }

    /**
     * Api call to remove device grades.
     *
     * @param req - Sent as the JSON request body.
     */
    @Throws(
        ServiceException.Http::class,
    )
    suspend fun deleteDeviceGrade(req: DeleteDeviceGradeRequest) {
        suspend fun send(): HttpResponse {
            // Uses the delete helper with a JSON body describing the grades to remove.
            return httpClient.httpClient.delete {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/delete")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
        }

        try {
            // The reply is read as Unit, so its content is consumed and discarded; only success or
            // an exception matters.
            send().body<Unit>()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }

            // On 401, refresh the session and retry the request once.
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Only a SignInResponse.Success leads to the single retry; otherwise the original
            // exception is thrown.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    send().body<Unit>()
                }

                else -> {
                    throw ex
                }
            }
        }
    }

    /**
     * Looks up the tests of a device batch. When the server answers 401, signs in with the
     * refresh token and sends the request once more.
     */
    suspend fun findBatchTests(
        query: String,
        batchId: String,
        limit: Int = 20,
        offset: Int = 0,
        lockStatuses: List<String>,
        deviceModels: List<String>,
        deviceGrades: List<String>,
    ): FindDeviceBatchTestsResponse {
        // limit defaults to 20 and offset to 0 when callers omit them.
        try {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/tests/get")
                contentType(ContentType.Application.Json)
                // The request is built with positional arguments, so their order must follow the
                // constructor of FindDeviceBatchTestsRequest. offset and limit are both Int, so
                // swapping them would still compile but request the wrong page.
                setBody(
                    FindDeviceBatchTestsRequest(
                        offset,
                        limit,
                        batchId,
                        query,
                        lockStatuses,
                        deviceModels,
                        deviceGrades
                    )
                )
            }.body()
        } catch (
            @Suppress("TooGenericExceptionCaught")
            e: Exception
        ) {
            // Catches every Exception but acts only on ServiceException.Http; any other exception
            // is rethrown unchanged in the final branch.
            when (e) {
                is ServiceException.Http -> {
                    HttpWrapper.logger.w(e)
                    // Should the issue be related to expired token
                    return if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                        val authResponse = httpClient.authManager.signInWithRefreshToken()
                        if (authResponse is SignInResponse.Success) {
                            httpClient.httpClient.post {
                                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/tests/get")
                                contentType(ContentType.Application.Json)
                                setBody(
                                    FindDeviceBatchTestsRequest(
                                        offset,
                                        limit,
                                        batchId,
                                        query,
                                        lockStatuses,
                                        deviceModels,
                                        deviceGrades
                                    )
                                )
                            }.body()
                        } else {
                            // Throw again giving up (needs to sign in again)
                            throw e
                        }
                    } else {
                        // Some other issue
                        throw e
                    }
                }
                else -> throw e
            }
        }
    }

    /**
     * Uploads a device batch. When the server answers 401, signs in again with the
     * refresh token and retries the request once.
     */
    suspend fun updateDeviceBatch(req: BatchUpdateRequest): DeviceBatch {
        // The declared type BatchUpdateResponse tells both body() calls what to decode.
        val response: BatchUpdateResponse = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/update")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Stops with the first exception unless the refresh-token sign-in succeeds.
                if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                    throw e
                }
                // This retry sits inside the catch block, so its failure reaches the caller
                // directly.
                httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/update")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }.body()
            } else {
                throw e
            }
        }
        // Returns only deviceBatch from the decoded update reply.
        return response.deviceBatch
    }

// Looks up device grades for a store, retrying once after a sign-in when the
// server answers 401.
    suspend fun findGradesByStore(
        gradeReq: DeviceGradesRequest
    ): List<DeviceGrade> {
        // response is a DeviceGradesResponse from the first attempt or from the single retry after
        // sign-in.
        val response = try {
            httpClient.httpClient
                .post {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/find")
                    contentType(ContentType.Application.Json)
                    setBody(gradeReq)
                }
                .body<DeviceGradesResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // On 401, sign in with the refresh token and retry the request once
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    httpClient.httpClient
                        .post {
                            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/find")
                            contentType(ContentType.Application.Json)
                            setBody(gradeReq)
                        }
                        .body<DeviceGradesResponse>()
                } else throw e
            } else throw e
        }
        // Only the deviceGrades list is returned, not the rest of the reply.
        return response.deviceGrades
    }

    /**
     * Sets the initial device grades for all stores.
     * On a 401 it signs in with the refresh token and retries the request once.
     */
    suspend fun setInitialGradesAllStores(): List<DeviceGrade> {
        // @formatter:off
        try {
            // Sent as a POST with no body; the endpoint path alone selects the action.
            return httpClient.httpClient
                .post { url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/initialMigration") }
                .body<DeviceGradesResponse>()
                .deviceGrades
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e) { null }
            // A status other than 401, or a sign-in that does not return Success, skips the retry
            // and falls through to the shared throw below.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    return httpClient.httpClient
                        .post { url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/initialMigration") }
                        .body<DeviceGradesResponse>()
                        .deviceGrades
                }
            }
            // Rethrows the original exception for every case that did not return from the retry.
            throw e
        }
        // @formatter:on
    }

    // Posts a device-duplicated check for a batch and IMEI, and retries once after a
    // refresh-token sign-in when the server answers 401.
    suspend fun deviceDuplicated(
        batchId: String,
        imei: String,
    ): DeviceDuplicatedResponse = try {
        // Uses the post overload that takes the URL string directly. The batch id and IMEI are
        // wrapped in DeviceDuplicatedRequest as the JSON body.
        httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/diagnostic/batches/test/deviceDuplicated") {
            contentType(ContentType.Application.Json)
            setBody(DeviceDuplicatedRequest(batchId, imei))
        }.body<DeviceDuplicatedResponse>()
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success ->
                    httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/diagnostic/batches/test/deviceDuplicated") {
                        contentType(ContentType.Application.Json)
                        setBody(DeviceDuplicatedRequest(batchId, imei))
                    }.body<DeviceDuplicatedResponse>()
                else -> throw e
            }
        } else {
            throw e
        }
    }

  // Fetches one device batch test by id; on a 401 it signs in again with the
  // refresh token and retries once.
  suspend fun findBatchTestById(id: Int): DeviceBatchTest? {
    // A local function that fetches the test by id through GET, putting the id in the path. For
    // example, id 42 requests /diagnostic/batches/test/42.
    suspend fun doRequest(): FindDeviceBatchTestResponse = httpClient.httpClient.get {
      url("${serverConfig.baseCheckInUrl}/diagnostic/batches/test/$id")
    }.body()

    val response = try {
      doRequest()
    } catch (e: ServiceException.Http) {
      HttpWrapper.logger.w(e)
      if (e.statusCode == HttpStatusCode.Unauthorized.value) {
        // Try to sign in with refresh token
        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
        if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
          throw e
        }
        // The retry runs only after a successful sign-in, and its failure is not retried again.
        doRequest()
      } else {
        throw e
      }
    }

    // The nullable deviceBatchTest is passed through, so null reaches the caller unchanged.
    return response.deviceBatchTest
  }

    // Requests extra diagnostic credits from the server. On a 401 answer it signs in
    // again with the refresh token and retries the request once.
    suspend fun requestDiagnosticCredits(
        userInfo: DiagnosticRequestCreditsInfo,
    ) {
        // The reply is read as Unit, so nothing is returned; success means no exception was
        // thrown.
        try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/credits/increase")
                contentType(ContentType.Application.Json)
                setBody(userInfo)
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Returning the when gives Unit on the retried post; any sign-in result other than
            // Success rethrows the first exception.
            return when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/diagnostic/credits/increase")
                        contentType(ContentType.Application.Json)
                        setBody(userInfo)
                    }.body<Unit>()
                }

                else -> throw e
            }
        }
    }

    // On a 401 the wrapper signs in again with the refresh token and repeats the request once.
    suspend fun findBatchTestsById(batchId: String): FindDeviceBatchTestsResponse = httpClient.get {
        // Uses the wrapper's typed get helper. The batch id is appended to the path by plain
        // string concatenation, and the reply is decoded as FindDeviceBatchTestsResponse.
        url(serverConfig.baseCheckInUrl + "/diagnostic/batches/tests/get/" + batchId)
    }

// Looks up the diagnostic feature access of a store. The HTTP wrapper logs failures
// and, on a 401, refreshes the sign-in once and repeats the request.
        suspend fun findDiagnosticFeatureAccess(storeId: Int): DiagnosticFeatureAccess {
            // The declared type DiagnosticFeatureAccessResponse sets what the wrapper's get helper
            // decodes. The store id is part of the path, for example /diagnostic/access/3 for
            // storeId 3.
            val response: DiagnosticFeatureAccessResponse = httpClient.get {
                url("${serverConfig.baseCheckInUrl}/diagnostic/access/$storeId")
            }
            // Only the diagnosticAccess field of the reply is returned.
            return response.diagnosticAccess
        }
}
