package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.DeviceCheckInLocationRequest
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
    // Updates a device's check-in location, retrying once after a refresh-token sign-in when the server answers 401.
    suspend fun updateDeviceCheckInLocation(id: String, location: String): DeviceCheckIn {
        try {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/location/update")
                contentType(ContentType.Application.Json)
                setBody(DeviceCheckInLocationRequest(id, location))
            }.body()
        } catch (ex: ServiceException.Http) {
            // Every caught HTTP failure is logged as a warning, including ones that are then
            // retried.
            HttpWrapper.logger.w(ex)
            // Only 401 triggers a refresh; other HTTP errors are rethrown unchanged.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val refreshResult = httpClient.authManager.signInWithRefreshToken()
            if (refreshResult is SignInResponse.Success) {
                // This retry sits inside the catch block, so any failure here reaches the caller
                // directly with no further refresh attempt.
                return httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/location/update")
                    contentType(ContentType.Application.Json)
                    setBody(DeviceCheckInLocationRequest(id, location))
                }.body()
            }
            // A refresh that does not succeed surfaces the original 401, not the refresh outcome.
            throw ex
        }
    }
}
