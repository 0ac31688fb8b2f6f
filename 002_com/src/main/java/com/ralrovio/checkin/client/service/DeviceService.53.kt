package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    
    /**
     * Unarchive device check-ins
     * @param req -> [ArchiveCheckInsRequest] request body
     */
    suspend fun unarchiveDeviceCheckIn(req: ArchiveCheckInsRequest) {

        // Only ServiceException.Http is handled; other failures propagate unchanged.
        try {
            httpClient.httpClient.request {
                method = HttpMethod.Put
                url(serverConfig.baseCheckInUrl + "/devices/checkins/unarchive")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            // Only a 401 triggers a token refresh; any other status is logged and rethrown.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(m = "Received 401, trying to sign in with refresh token")
                // If the refresh does not succeed, the original 401 exception is rethrown.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // Retried exactly once with the same body; a failure here is not caught
                        // again, so a second 401 propagates instead of looping.
                        httpClient.httpClient.request {
                            method = HttpMethod.Put
                            url(serverConfig.baseCheckInUrl + "/devices/checkins/unarchive")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body<Unit>()
                    }

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }

    
}
