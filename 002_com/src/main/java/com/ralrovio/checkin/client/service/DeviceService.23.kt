package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInRepairResponse
import com.ralrovio.checkin.server.model.device.CheckInRepairsRequest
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
    /**
     * Creates a device check-in repair, retrying once after a refresh-token sign-in
     * when the server answers 401.
     */
    suspend fun createDeviceCheckInRepair(
        req: CheckInRepairsRequest,
    ): CheckInRepairResponse {
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a token refresh. Every other HTTP error is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                // Runs inside the catch block, so a second 401 or any other failure from this
                // retry goes straight to the caller. The retry happens at most once.
                val response = httpClient.httpClient.post {
                    // Keep this request the same as the first one.
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/create")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
                return response.body()
            }
            // The refresh sign-in did not succeed, so the caller gets the original 401.
            throw e
        }
    }

}
