package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceModelsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResponse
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
    // Posts the device model lookup and retries once after a refresh-token sign-in
    // when the server answers unauthorized.
    suspend fun findDeviceModels(type: DeviceTypes, brandId: Int): FindDeviceModelsResponse {
        // Only ServiceException.Http is caught; other exception types pass straight through.
        return try {
            httpClient.httpClient.post {
                this.url("${serverConfig.baseCheckInUrl}/devices/models/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceModelsRequest(type, brandId))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a retry; every other status is rethrown after logging.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // Any sign-in result other than Success rethrows the original 401 rather than a
            // sign-in error.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> Unit
                else -> throw e
            }
            //Retry
            httpClient.httpClient.post {
                // Same URL and body as the first attempt, but outside the try, so a second
                // failure, even another 401, goes to the caller without further retries.
                this.url("${serverConfig.baseCheckInUrl}/devices/models/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceModelsRequest(type, brandId))
            }.body()
        }
    }

}
