package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // On a 401 reply, signs in with the refresh token and retries the request once.
    suspend fun findAllDeviceModels(): FindDeviceModelsResponse =
        try {
            httpClient.httpClient.get(serverConfig.baseCheckInUrl + "/devices/allModels").body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged here, including non-401 codes that are then rethrown
            // unchanged.
            HttpWrapper.logger.w(exception = e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val response = httpClient.authManager.signInWithRefreshToken()
                    // A failed sign-in rethrows the original 401, not the sign-in result. The
                    // retried request sits outside the try, so its errors reach the caller and no
                    // further retry happens.
                    when (response) {
                        is SignInResponse.Success ->
                            httpClient.httpClient
                                .get(serverConfig.baseCheckInUrl + "/devices/allModels")
                                .body()
                        else -> throw e
                    }
                }
                else -> throw e
            }
        }

    fun getCheckInStatusUrl(checkInId: String): String {
        return serverConfig.baseCheckInUrl + "/devices/checkins/$checkInId/status"
    }

    fun getCheckInStatusPreviewUrl(storeId: Int): String {
        return serverConfig.baseCheckInUrl + "/tickets/$storeId/status-preview"
    }
}
