package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceModelsByNameRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResponse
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

    companion object {
        const val DEVICES_MODELS_POST_BY_NAME = "/devices/modelsByName"
    }

    /**
     * Find device models by name.
     * On a 401 answer signs in again with the refresh token and posts once more.
     *
     * @param modelsName device names
     *
     */
    suspend fun findDeviceModelsByName(modelsName: List<String>): FindDeviceModelsResponse {
        // Only ServiceException.Http is caught; any other exception passes straight through.
        try {
            return httpClient.httpClient.post {
                // The path already begins with "/", so a base ending in "/" gives
                // "//devices/modelsByName".
                url(serverConfig.baseCheckInUrl + DEVICES_MODELS_POST_BY_NAME)
                contentType(ContentType.Application.Json)
                setBody(
                        DeviceModelsByNameRequest(
                                (modelsName)
                        ))
            }.body<FindDeviceModelsResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP error is logged, including ones that are then retried.
            HttpWrapper.logger.w(t = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Single retry: this call sits outside the try, so a second 401 or any other
                    // failure here reaches the caller instead of looping.
                    return httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + DEVICES_MODELS_POST_BY_NAME)
                        contentType(ContentType.Application.Json)
                        setBody(
                                DeviceModelsByNameRequest(
                                        (modelsName)
                                ))
                    }.body<FindDeviceModelsResponse>()
                } else {
                    // When the refresh fails, the original 401 is rethrown rather than a sign-in
                    // error.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
