package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsRequest
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestsResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Sends diagnostic queries through the client and auth manager held by HttpWrapper.
 */
internal class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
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
        try {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/tests/get")
                contentType(ContentType.Application.Json)
                // Arguments are positional in the request's own order, offset before limit, which
                // differs from this method's parameter order.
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
            // Only a ServiceException.Http with status 401 triggers a refresh; every other
            // exception, cancellation included, is rethrown unchanged.
            when (e) {
                is ServiceException.Http -> {
                    // Logged for every HTTP failure, not only 401.
                    HttpWrapper.logger.w(e)
                    // Should the issue be related to expired token
                    return if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                        val authResponse = httpClient.authManager.signInWithRefreshToken()
                        // If the refresh does not succeed, the original 401 exception is rethrown
                        // rather than the sign-in result.
                        if (authResponse is SignInResponse.Success) {
                            // The retry sits outside the try, so a second failure, even another
                            // 401, propagates without a further refresh.
                            httpClient.httpClient.post {
                                // Same URL and body as the first attempt, so the retry repeats the
                                // identical query.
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
}
