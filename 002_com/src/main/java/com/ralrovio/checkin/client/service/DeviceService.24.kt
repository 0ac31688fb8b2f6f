package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInRepair
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInRepairsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInRepairsResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Looks up the repairs of a check-in; on a 401 it signs in with the refresh token and retries once.
    suspend fun findRepairsForCheckIn(checkInId: String): List<CheckInRepair> {
        // Only ServiceException.Http is caught. Any other exception passes straight through
        // without logging or a retry.
        return try {
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceCheckInRepairsRequest(checkInUuid = checkInId))
            }
            val responseBody: FindDeviceCheckInRepairsResponse = response.body()
            responseBody.checkInRepairs
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)

            // Only a 401 triggers the refresh. Other HTTP status codes are rethrown unchanged,
            // after being logged.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // Any result other than Success rethrows the original 401, not a sign-in error.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // The retry sits outside the try, so any failure here, even a second 401, goes
                    // to the caller with no further sign-in.
                    val response = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/repairs/get")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceCheckInRepairsRequest(checkInUuid = checkInId))
                    }
                    val responseBody: FindDeviceCheckInRepairsResponse = response.body()
                    responseBody.checkInRepairs
                }

                else -> throw ex
            }
        }
    }

}
