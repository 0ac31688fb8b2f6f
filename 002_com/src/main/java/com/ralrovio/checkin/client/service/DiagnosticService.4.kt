package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.BatchByPoNumberRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Looks up the batch by purchase-order number; on a 401 the sign-in is
    // refreshed with the refresh token and the request is sent once more.
    suspend fun findBatchByPoNumber(req: BatchByPoNumberRequest): DeviceBatch? {
        val response = try {
            httpClient.httpClient.post {
                // The same URL and body are built again for the retry below; keep both requests in
                // sync.
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/findByPoNumber")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<FindDeviceBatchResponse>()
        } catch (e: ServiceException.Http) {
            // Logged even when the retry later succeeds.
            HttpWrapper.logger.w(e)

            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val signInResult = httpClient.authManager.signInWithRefreshToken()
                    if (signInResult is SignInResponse.Success) {
                        // This retry sits outside the try, so any failure here, including a second
                        // 401, goes straight to the caller and never triggers another refresh.
                        httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/findByPoNumber")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body<FindDeviceBatchResponse>()
                    } else {
                        // Rethrows the original 401, not the sign-in result, when the refresh does
                        // not succeed.
                        throw e
                    }
                }

                else -> {
                    // Other HTTP statuses are rethrown unchanged.
                    throw e
                }
            }
        }

        return response.deviceBatch
    }
}
