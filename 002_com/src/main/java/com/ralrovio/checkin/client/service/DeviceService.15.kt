package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckInActivityFeed
import com.ralrovio.checkin.server.model.device.FindActivityFeedRequest
import com.ralrovio.checkin.server.model.device.FindActivityFeedResponse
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
    private val serverConfig: ServerConfig
) {
    // Posts the query to the check-in service; on an unauthorized reply, signs in again
    // with the refresh token and retries once.
    suspend fun findActivityFeedForDeviceCheckIn(
        query: String,
        checkInId: String,
        limit: Int,
        offset: Int
    ): List<DeviceCheckInActivityFeed> {
        // A local function so the retry builds a fresh request with the same URL and body.
        suspend fun postRequest() = httpClient.httpClient.request {
            method = HttpMethod.Post
            url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/get")
            contentType(ContentType.Application.Json)
            setBody(FindActivityFeedRequest(query, checkInId, limit, offset))
        }

        val response = try {
            postRequest().body<FindActivityFeedResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            // Only a 401 leads to a refresh; every other HTTP failure is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // If the refresh does not succeed, the caller gets the original 401 exception rather
            // than the sign-in result.
            if (signInResponse !is SignInResponse.Success) {
                throw e
            }
            // This second attempt is not caught here, so there is at most one retry and a repeated
            // failure propagates.
            postRequest().body<FindActivityFeedResponse>()
        }
        return response.activityFeed
    }
}
