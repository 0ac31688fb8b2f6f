package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateRequest
import com.ralrovio.checkin.server.model.diagnostic.BatchUpdateResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatch

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    /**
     * Uploads a device batch. When the server answers 401, signs in again with the
     * refresh token and retries the request once.
     */
    suspend fun updateDeviceBatch(req: BatchUpdateRequest): DeviceBatch {
        val response: BatchUpdateResponse = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/update")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 triggers a retry. Other HTTP errors are rethrown unchanged, and exceptions
            // other than ServiceException.Http are never caught here.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // When refresh fails, the original 401 is rethrown, not the sign-in result.
                if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                    throw e
                }
                // This retry sits outside the try, so a second 401 or any other failure propagates
                // without another sign-in. Its URL and body must stay identical to the first
                // request.
                httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/update")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }.body()
            } else {
                throw e
            }
        }
        return response.deviceBatch
    }
}
