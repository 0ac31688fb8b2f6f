package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInRepair
import com.ralrovio.checkin.server.model.device.CheckInRepairResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Sends the repair update; after a 401 it signs in again with the refresh
    // token and retries the request once.
    suspend fun updateDeviceCheckInRepair(checkInRepair: CheckInRepair): CheckInRepairResponse {
        try {
            return httpClient.httpClient
                .post(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/update") {
                    contentType(ContentType.Application.Json)
                    setBody(checkInRepair)
                }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh; any other HTTP status goes back unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // This retry sits outside the try, so a second 401 or other failure goes
                        // to the caller instead of starting another refresh.
                        return httpClient.httpClient
                            .post(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/update") {
                                contentType(ContentType.Application.Json)
                                setBody(checkInRepair)
                            }.body()
                    }
                    else -> {
                        // When the refresh does not succeed, the original 401 is rethrown, so
                        // callers see the request's error rather than the sign-in result.
                        throw e
                    }
                }
            }
        }
    }
}
