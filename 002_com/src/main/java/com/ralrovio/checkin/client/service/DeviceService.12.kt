package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingRequest
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInTestRatingResponse
import com.ralrovio.checkin.server.model.device.DeviceCheckInTestRating

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Requests a device check-in test rating from the server, retrying once after
// the session is refreshed when the server answers with unauthorized.
class DeviceService(private val httpClient: HttpWrapper,
                    private val serverConfig: ServerConfig) {

    suspend fun createDeviceTestRating(req: CreateDeviceCheckInTestRatingRequest): DeviceCheckInTestRating {
        return try {
            httpClient.httpClient.post {
                // The retry must post the same URL and body as this request.
                url("${serverConfig.baseCheckInUrl}/devices/checkins/rating/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<CreateDeviceCheckInTestRatingResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including a 401 that is then retried.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Any sign-in result other than Success rethrows the original 401, not a sign-in
                // error.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Only one retry: this call sits outside the try, so a second failure, even
                    // another 401, propagates to the caller unchanged.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/rating/create")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body<CreateDeviceCheckInTestRatingResponse>()
                } else {
                    throw e
                }
            } else {
                // Non-401 HTTP errors are never retried.
                throw e
            }
        }.deviceCheckInTestRating
    }
}
