package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckinNotificationDateRequest
import com.ralrovio.logger.d
import com.ralrovio.logger.w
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
    // Posts the notification date; on 401 refreshes the sign-in and retries once.
    suspend fun updateCheckInNotificationDate(
        checkinId: Int,
        useTodayDate: Boolean,
    ) {
        // Only ServiceException.Http is handled; any other exception from the request propagates
        // unchanged.
        try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/updateNotificationDate")
                contentType(ContentType.Application.Json)
                setBody(CheckinNotificationDateRequest(checkinId, useTodayDate))
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            // Every HTTP error is logged here, including a 401 that is later retried successfully.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val result = httpClient.authManager.signInWithRefreshToken()

                // The retry runs inside the catch block, so a second 401 or any other failure from
                // it reaches the caller, with no further refresh.
                if (result is SignInResponse.Success) {
                    // try again after successful login
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/updateNotificationDate")
                        contentType(ContentType.Application.Json)
                        setBody(CheckinNotificationDateRequest(checkinId, useTodayDate))
                    }.body<Unit>()
                } else {
                    // A failed refresh rethrows the original 401 exception, not the sign-in
                    // result.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
