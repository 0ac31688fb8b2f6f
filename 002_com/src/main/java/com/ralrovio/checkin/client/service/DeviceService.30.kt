package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.FindDeviceModelRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Looks up device models on the check-in server. On an unauthorized reply it signs in again
// with the refresh token and retries once.
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Finds a device model by name.
     * @param model The model name to find
     * @return FindDeviceModelResponse with the found model
     */
    suspend fun findDeviceModel(model: String): FindDeviceModelResponse {
        // A local function lets the retry build and send the same request again, with the same
        // model name.
        suspend fun findRequest(): FindDeviceModelResponse = httpClient.httpClient.post {
            url(serverConfig.baseCheckInUrl + "/devices/models/getByName")
            contentType(ContentType.Application.Json)
            setBody(FindDeviceModelRequest(model))
        }.body()

        return try {
            findRequest()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only a successful refresh sign-in leads to a second request; any other result
                // rethrows the original 401. The retry runs outside the try, so its failure
                // propagates and there is at most one retry.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> findRequest()
                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }
}
