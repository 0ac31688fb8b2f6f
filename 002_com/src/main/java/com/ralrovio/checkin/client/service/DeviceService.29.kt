package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsConfigurationResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Fetches the device brands configuration. When the server answers with 401,
     * signs in again with the refresh token and repeats the request once.
     */
    suspend fun findDeviceBrandsConfiguration(): FindDeviceBrandsConfigurationResponse {
        val url = "${serverConfig.baseCheckInUrl}/devices/brands/get/configurations"
        try {
            return fetch(url)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only 401 leads to a refresh; other HTTP errors are rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            } else {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse !is SignInResponse.Success) {
                    // A failed refresh rethrows the original 401 exception, so callers see the
                    // request's status code rather than the sign-in result.
                    throw e
                }
                // This retry runs inside the catch block, so a second 401 propagates to the caller
                // instead of triggering another sign-in, giving at most one refresh per call.
                return fetch(url)
            }
        }
    }

    private suspend fun fetch(url: String): FindDeviceBrandsConfigurationResponse {
        val response = httpClient.httpClient.get(url)
        return response.body()
    }
}
