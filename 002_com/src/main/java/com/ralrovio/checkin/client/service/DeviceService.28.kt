package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    /**
     * Fetches the list of all device brands, retrying once after signing in again
     * when the server answers 401.
     */
    suspend fun findAllDeviceBrands(): FindDeviceBrandsResponse {
        val url = "${serverConfig.baseCheckInUrl}/devices/brands/get/all"
        return try {
            val response = httpClient.httpClient.get(url)
            response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Any sign-in result other than success rethrows the original 401, not a sign-in
                // error.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // This retry runs inside the catch block, so a second failure, even
                        // another 401, reaches the caller instead of looping.
                        val newResponse = httpClient.httpClient.get(url)
                        return newResponse.body()
                    }

                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }
}
