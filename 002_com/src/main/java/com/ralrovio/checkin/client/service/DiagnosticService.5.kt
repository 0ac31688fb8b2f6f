package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.diagnostic.FindBatchesForStoreResponse
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchesRequest

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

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
        // Only ServiceException.Http is handled here; every other exception reaches the caller
        // untouched.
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
                        date = date,
                        statuses = statuses
                    )
                )
            }
            // The body is parsed as FindBatchesForStoreResponse, taken from the return type.
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Any status other than 401 is logged and rethrown without a retry.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e

            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // If the refresh sign-in does not succeed, the original 401 exception is rethrown.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) throw e
            // The retry sends the same request, and any exception it raises propagates to the
            // caller because it is thrown inside the catch block, so there is at most one retry.
            val response: HttpResponse = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/get")
                contentType(ContentType.Application.Json)
                setBody(
                    FindDeviceBatchesRequest(
                        offset = offset,
                        limit = limit,
                        storeId = storeId,
                        query = query,
                        date = date,
                        statuses = statuses
                    )
                )
            }
            return response.body()
        }
    }
}
