package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusRequest
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// deleteCheckInStatus posts a check-in status deletion request and reads the response;
// on a 401 it signs in again with the refresh token and retries once.
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    suspend fun deleteCheckInStatus(id: Int): DeleteCheckInStatusResponse =
        try {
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
                    // The retry is outside the try, so a second 401 or any other failure goes
                    // straight to the caller with no further refresh. The request is rebuilt
                    // identically.
                    httpClient.httpClient
                        .post {
                            url("${serverConfig.baseCheckInUrl}/devices/checkins/status/delete")
                            contentType(ContentType.Application.Json)
                            setBody(DeleteCheckInStatusRequest(id))
                        }.body()
                } else {
                    // If the refresh does not succeed, the original 401 exception is rethrown
                    // rather than the sign-in result.
                    throw e
                }
            } else {
                // Any other HTTP status is rethrown unchanged, with no refresh attempted.
                throw e
            }
        }

}
