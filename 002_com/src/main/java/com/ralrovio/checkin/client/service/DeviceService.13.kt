package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInTestRatingResponse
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

    // Posts the request and, when the server answers 401, retries once after a refresh-token sign-in.
    suspend fun findDeviceTestRatingByDeviceTestId(deviceTestId: Int): DeviceCheckInTestRating {
        // A local function, so the retry sends the same POST again.
        suspend fun request() = httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/rating/findByDeviceTestId")
            contentType(ContentType.Application.Json)
            setBody(FindDeviceCheckInTestRatingRequest(deviceTestId))
        }.body<FindDeviceCheckInTestRatingResponse>()

        // The result is unwrapped after the try, so the first call and the retry both return
        // deviceCheckInTestRating.
        return try {
            request()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // The retry sits outside the try, so a second 401 or other failure propagates
                // instead of looping. A failed refresh rethrows the original error.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> request()
                    else -> throw e
                }
            } else {
                throw e
            }
        }.deviceCheckInTestRating
    }

}
