package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.model.DateRange
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInAnalyticRequest
import com.ralrovio.checkin.server.model.device.CheckInAnalyticStatusResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Members used here:
// - httpClient: HttpWrapper, the wrapper that owns the HTTP client and the auth manager
// - serverConfig: ServerConfig, supplies the base check-in URL
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Fetches check-in analytics status, retrying once after a refresh-token sign-in when the
    // server answers unauthorized.
    suspend fun findCheckInsStatusAnalytics(storeId: Int, range: DateRange): CheckInAnalyticStatusResponse {
        try {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/status")
                contentType(ContentType.Application.Json)
                setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Every HTTP failure is logged, but only a 401 leads to a retry. Any other status is
            // rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // If the refresh-token sign-in does not succeed, the original 401 is rethrown, not
                // the sign-in result.
                if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) throw e
                else return httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/analytics/status")
                    contentType(ContentType.Application.Json)
                    setBody(CheckInAnalyticRequest(storeId, range.from, range.to))
                }.body()
            }
        }
    }
}
