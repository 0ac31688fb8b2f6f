package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckInHashtag
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInHashtagRequest
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInHashtagResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * The check-in hashtag lookup. It posts a request for hashtags and, on a 401
 * response, signs in again with the refresh token and retries the request once.
 */
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    suspend fun findDeviceCheckInHashtags(
        checkInId: String,
        limit: Int,
        offset: Int,
    ): List<DeviceCheckInHashtag> {
        try {
            return httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/getHashtags")
                contentType(ContentType.Application.Json)
                // The request takes offset before limit, the reverse of this function's parameter
                // order.
                setBody(FindDeviceCheckInHashtagRequest(offset, limit, checkInId))
            }.body<FindDeviceCheckInHashtagResponse>().hashtags
        } catch (e: ServiceException.Http) {
            // Logs every HTTP failure, including those rethrown below.
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh. Every other HTTP status is rethrown unchanged, and
            // exceptions other than ServiceException.Http are not caught here.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Any sign-in result other than Success rethrows the original 401 exception rather
            // than reporting the sign-in outcome.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success ->
                    // no need to retry more than once (if still 401 we'll abort)
                    return httpClient.httpClient.post {
                        // The retry sits outside the try, so any failure from it, including
                        // another 401, propagates directly.
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/activityFeed/getHashtags")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceCheckInHashtagRequest(offset, limit, checkInId))
                    }.body<FindDeviceCheckInHashtagResponse>().hashtags

                else -> throw e
            }
        }
    }

}
