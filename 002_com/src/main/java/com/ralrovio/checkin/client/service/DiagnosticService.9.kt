package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.BatchStatus
import com.ralrovio.checkin.server.model.diagnostic.BatchStatusResponse
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchStatusRequest

import io.ktor.client.call.body
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    suspend fun createBatchStatus(req: CreateBatchStatusRequest): BatchStatus {
        // A local function, so the retry sends the same POST with the same req.
        suspend fun send(): BatchStatusResponse {
            return httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.execute().body()
        }

        // Declared without a value, so each branch below must assign it once or throw.
        val response: BatchStatusResponse
        try {
            response = send()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e, null)
            // Only a 401 leads to a token refresh. Any other HTTP status, and any exception that
            // is not ServiceException.Http, reaches the caller unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(null, "Received 401, trying to sign in with refresh token")
                // Retry once after refreshing the session; a second failure propagates.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    response = send()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
        return response.batchStatus
    }

}
