package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteBatchStatusResponse

import io.ktor.client.request.prepare
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.body
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

@Suppress("TooManyFunctions")
internal class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Sends the delete request; on 401 it signs in again with the refresh token and retries once.
    suspend fun deleteBatchStatus(id: Int): DeleteBatchStatusResponse = try {
        httpClient.httpClient.prepare {
            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/delete")
            contentType(ContentType.Application.Json)
            setBody(DeleteBatchStatusRequest(id))
            method = HttpMethod.Delete
        }
            .execute()
            .body()
    } catch (e: ServiceException.Http) {
        // Logged before the status check, so every HTTP failure is recorded, not just 401.
        HttpWrapper.logger.w(cause = e) { null }
        // Only a 401 can be cured by a refresh; every other HTTP status goes straight back
        // unchanged.
        if (e.statusCode != HttpStatusCode.Unauthorized.value) {
            throw e
        }
        HttpWrapper.logger.d {
            "Received 401, trying to sign in with refresh token"
        }
        when (httpClient.authManager.signInWithRefreshToken()) {
            is SignInResponse.Success -> {
                // This retry runs outside the try, so a second failure, including another 401,
                // goes to the caller instead of starting another refresh.
                httpClient.httpClient.prepare {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/status/delete")
                    contentType(ContentType.Application.Json)
                    setBody(DeleteBatchStatusRequest(id))
                    method = HttpMethod.Delete
                }
                    .execute()
                    .body()
            }

            else -> {
                // Any refresh result other than Success rethrows the original 401 exception, not a
                // refresh error.
                throw e
            }
        }
    }
}
