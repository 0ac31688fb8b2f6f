package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CreateActivityFeedRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInActivityFeedItemRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckInActivityFeed
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun createDeviceCheckInActivityFeed(
        req: CreateActivityFeedRequest
    ): DeviceCheckInActivityFeed {
        // Local function so that a retry builds and sends an identical PUT.
        suspend fun sendRequest(): DeviceCheckInActivityFeed = httpClient.httpClient.put {
            url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed")
            contentType(ContentType.Application.Json)
            setBody(CreateDeviceCheckInActivityFeedItemRequest(req))
        }.body()

        // On 401 the session is refreshed and the request is sent once more.
        return try {
            sendRequest()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including the ones rethrown below.
            HttpWrapper.logger.w(e)

            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                // The retry is outside the try, so a second 401 or other failure propagates to the
                // caller.
                sendRequest()
            } else {
                // A failed refresh surfaces the original 401 rather than the sign-in result.
                throw e
            }
        }
    }

}
