package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchCreateResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posts the batch request; on a 401 it signs in with the refresh token and retries once.
    suspend fun createBatch(
        req: BatchCreateRequest
    ): DeviceBatch {
        // Only ServiceException.Http is handled here; any other exception leaves this method
        // untouched.
        try {
            val response: HttpResponse = httpClient.httpClient.post() {
                this.url(serverConfig.baseCheckInUrl + "/diagnostic/batches/create")
                this.contentType(ContentType.Application.Json)
                setBody(req)
            }
            return response.body<BatchCreateResponse>().deviceBatch
        } catch (e: ServiceException.Http) {
            // Logged before the status check, so a 401 that later succeeds on retry still shows as
            // a warning.
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                // try again
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // This runs inside the catch, so a failure of the retried request, including a
                // second 401, goes straight to the caller instead of triggering another sign-in.
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                when (signInResponse) {
                    is SignInResponse.Success -> {
                        // Retry the request
                        val response = httpClient.httpClient.post() {
                            // Must match the path of the first request.
                            this.url(serverConfig.baseCheckInUrl + "/diagnostic/batches/create")
                            this.contentType(ContentType.Application.Json)
                            setBody(req)
                        }
                        return response.body<BatchCreateResponse>().deviceBatch
                    }
                    else -> {
                        // If sign-in fails, re-throw the original exception
                        throw e
                    }
                }
            }
            // Any status other than 401 is rethrown without a retry.
            throw e
        }
    }
}
