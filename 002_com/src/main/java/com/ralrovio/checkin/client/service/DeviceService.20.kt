package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.FindDeviceTestRequest
import com.ralrovio.checkin.server.model.device.FindDeviceTestResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Finds device tests by their id. The request is sent through the HTTP wrapper; on a 401
 * response the client signs in again with the refresh token and sends the request once more.
 */
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    suspend fun findDeviceTest(deviceTestId: Int): DeviceTest {
        // Kept as a local function so the retry builds a new request with the same id and body.
        suspend fun performFindDeviceTestRequest(): FindDeviceTestResponse {
            val httpResponse = httpClient.httpClient.post(serverConfig.baseCheckInUrl + "/devices/tests/findById") {
                contentType(ContentType.Application.Json)
                setBody(FindDeviceTestRequest(deviceTestId))
            }
            return httpResponse.body()
        }

        val response = try {
            performFindDeviceTestRequest()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            if (ex.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // The retry happens at most once: an exception from the second request is outside
                // this try and propagates, even another 401. If the refresh sign-in fails, the
                // original 401 exception is rethrown.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> performFindDeviceTestRequest()
                    else -> {
                        throw ex
                    }
                }
            } else {
                // Other status codes are logged and rethrown without a retry.
                throw ex
            }
        }

        return response.deviceTest
    }
}
