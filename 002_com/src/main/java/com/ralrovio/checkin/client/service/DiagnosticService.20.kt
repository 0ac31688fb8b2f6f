package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeviceDuplicatedRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceDuplicatedResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    // Posts a device-duplicated check for a batch and IMEI, and retries once after a
    // refresh-token sign-in when the server answers 401.
    suspend fun deviceDuplicated(
        batchId: String,
        imei: String,
    ): DeviceDuplicatedResponse = try {
        // Only ServiceException.Http is caught below; other exception types propagate directly.
        httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/diagnostic/batches/test/deviceDuplicated") {
            contentType(ContentType.Application.Json)
            setBody(DeviceDuplicatedRequest(batchId, imei))
        }.body<DeviceDuplicatedResponse>()
    } catch (e: ServiceException.Http) {
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Any sign-in result other than Success rethrows the original 401 exception rather
            // than a sign-in error.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success ->
                    httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/diagnostic/batches/test/deviceDuplicated") {
                        // This retry sits inside the catch, so its exceptions propagate uncaught,
                        // and a second 401 is never retried again.
                        contentType(ContentType.Application.Json)
                        setBody(DeviceDuplicatedRequest(batchId, imei))
                    }.body<DeviceDuplicatedResponse>()
                else -> throw e
            }
        } else {
            // Non-401 HTTP errors are rethrown unchanged after logging.
            throw e
        }
    }

}
