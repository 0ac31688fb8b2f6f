package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckInActivityFeed
import com.ralrovio.checkin.server.model.device.UpdateActivityFeedPhotosRequest
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Updates the photos of a device check-in activity feed.
// On a 401 it signs in again with the refresh token and retries once.
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun updateDeviceCheckInActivityFeed(req: UpdateActivityFeedPhotosRequest): DeviceCheckInActivityFeed {
        try {
            val response = httpClient.httpClient.put {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/updateCheckInPhotos")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            // This logs every HTTP failure, including a 401 that the retry may then recover from.
            HttpWrapper.logger.w(e)
            // Only 401 leads to a retry. Every other HTTP status is rethrown unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                // Sign in again with the refresh token and retry once
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Any sign-in result other than Success rethrows the original 401, not a sign-in
                // error.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // This retry sits outside the try, so a second 401 or any other failure
                        // goes straight to the caller and never triggers another sign-in. The URL
                        // and body must stay identical to the first request.
                        return httpClient.httpClient.put {
                            url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/updateCheckInPhotos")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body()
                    }
                    else -> throw e
                }
            } else throw e
        }
    }
}
