package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeleteCheckInRepairResponse
import com.ralrovio.checkin.server.model.device.DeleteCheckInStatusRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Deletes a device check-in repair. When the server answers unauthorized, signs in with the
     * refresh token and tries once more.
     */
    suspend fun deleteDeviceCheckInRepair(id: Int): DeleteCheckInRepairResponse {
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/delete")
                contentType(ContentType.Application.Json)
                setBody(DeleteCheckInStatusRequest(id))
            }
            return response.body<DeleteCheckInRepairResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Every status other than 401 is rethrown after being logged.
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val signInResponse = httpClient.authManager.signInWithRefreshToken()
                    if (signInResponse is SignInResponse.Success) {
                        // This retry sits outside the try, so a second 401 or any other failure
                        // reaches the caller as is; the refresh is attempted at most once per
                        // call.
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/devices/checkins/repairs/delete")
                            contentType(ContentType.Application.Json)
                            setBody(DeleteCheckInStatusRequest(id))
                        }
                        return response.body<DeleteCheckInRepairResponse>()
                    }
                    // A failed refresh rethrows the original 401 rather than reporting the sign-in
                    // result.
                    throw e
                }
                else -> throw e
            }
        }
    }

}
