package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.FindCheckInTaxesResponse
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Looks up the check-in taxes; on a 401 it signs in again with the refresh token and retries once.
    suspend fun findCheckInTaxes(checkInId: String): Double = try {
        requestTaxes(checkInId).taxes
    } catch (e: ServiceException.Http) {
        // Every HTTP failure is logged here, including the ones rethrown below.
        HttpWrapper.logger.w(e)
        if (e.statusCode == HttpStatusCode.Unauthorized.value) {
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Any sign-in result other than Success rethrows the original 401. The retried request
            // sits outside the try, so if it fails, that error propagates and no further retry
            // happens.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> requestTaxes(checkInId).taxes
                else -> throw e
            }
        } else {
            throw e
        }
    }

    private suspend fun requestTaxes(checkInId: String) =
        httpClient.httpClient.request("${serverConfig.baseCheckInUrl}/devices/checkins/taxes/$checkInId") {
            method = HttpMethod.Get
        }.body<FindCheckInTaxesResponse>()
}
