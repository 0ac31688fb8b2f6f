package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.model.DateRange
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInAnalyticDeviceResponse
import com.ralrovio.checkin.server.model.device.CheckInAnalyticRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Fetches the device check-in analytics for a store, and retries the request
 * after signing in again when the server answers with an unauthorized status.
 */
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    suspend fun findCheckInsDeviceAnalytics(storeId: Int, range: DateRange): CheckInAnalyticDeviceResponse {
        return try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/device")
                contentType(ContentType.Application.Json)
                setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
            }
            response.body<CheckInAnalyticDeviceResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Any status other than 401 is logged and rethrown unchanged; only an unauthorized
            // answer leads to a refresh.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // When the refresh does not succeed, the original 401 error is rethrown instead of the
            // sign-in result.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {}
                else -> throw e
            }
            // The retry sits inside the catch block, so it runs at most once; any failure here
            // reaches the caller without another refresh.
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/device")
                contentType(ContentType.Application.Json)
                setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
            }
            response.body<CheckInAnalyticDeviceResponse>()
        }
    }
}
