package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import com.ralrovio.checkin.server.model.device.FindCheckInRequest
import com.ralrovio.checkin.server.model.device.FindCheckInResponse

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Looks up a device check-in on the server. When the first request is answered as
// unauthorized, it signs in again with the refresh token and retries once.
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Finds a device check-in by id, retrying once after a token refresh on 401.
     *
     * @param checkInId id of the device check-in
     * @return the check-in from the server response
     * @throws ServiceException.Http if the request fails, or if it fails with 401 and the
     * refresh sign-in does not succeed
     */
    suspend fun findCheckIn(checkInId: String): DeviceCheckIn? {
        val r = try {
            // Only ServiceException.Http is caught; other exceptions pass through without logging
            // or retry.
            findCheckInInternal(checkInId)
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged here, including the non-401 ones that are rethrown
            // unchanged.
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    // Any sign-in result other than Success rethrows the original 401 exception
                    // rather than a sign-in error.
                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> {
                            // This retry sits outside the try, so a second 401 or any other
                            // failure here propagates as is, with no further refresh.
                            findCheckInInternal(checkInId)
                        }

                        else -> throw e
                    }
                }

                else -> throw e
            }
        }
        // The response's checkIn may be null, and it is returned unchanged.
        return r.checkIn
    }

    /**
     * Performs the HTTP POST request to find a check-in by id.
     * Separated from the public method so the request can be repeated on 401 responses.
     *
     * @param checkInId id of the device check-in
     * @return the deserialized FindCheckInResponse
     */
    private suspend fun findCheckInInternal(checkInId: String): FindCheckInResponse {
        return httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/find")
            contentType(ContentType.Application.Json)
            setBody(FindCheckInRequest(checkInId))
        }.body()
    }
}
