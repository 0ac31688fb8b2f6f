/*
 * Fetches a device's GSM data from the check-in server, and if the first request fails with 401 it
 * signs in with the refresh token and retries once.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.gsm.client.GsmV2ContentResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class GsmService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun findDeviceGsmData(deviceId: String): GsmV2ContentResponse {
        return try {
            httpClient.httpClient.get { url("${serverConfig.baseCheckInUrl}/gsm/v2/$deviceId") }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Any HTTP failure other than 401 is rethrown unchanged, so only an unauthorized
            // response starts the refresh path.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // If sign-in doesn't return Success, the original 401 exception is rethrown. Errors
            // from the retried request reach the caller because nothing catches them.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> httpClient.httpClient.get { url("${serverConfig.baseCheckInUrl}/gsm/v2/$deviceId") }.body()
                else -> throw e
            }
        }
    }
}
