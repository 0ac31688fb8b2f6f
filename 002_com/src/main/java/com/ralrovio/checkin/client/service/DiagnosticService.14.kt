package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResponse
import com.ralrovio.checkin.server.model.diagnostic.UpdateDeviceGradeRequest
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    // Sends a device grade update; on a 401 it signs in again with the refresh token
    // and retries the request once.
    suspend fun updateDeviceGrade(req: UpdateDeviceGradeRequest): DeviceGrade {

        // A local function so that the retry builds the same PUT request again from req.
        suspend fun send(): DeviceGrade = httpClient.httpClient
            .prepareRequest {
                url(serverConfig.baseCheckInUrl + "/diagnostic/batches/grades/update")
                contentType(ContentType.Application.Json)
                setBody(req)
                method = HttpMethod.Put
            }
            .execute()
            .body<DeviceGradeResponse>()
            .deviceGrade

        return try {
            send()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged before the status check, including ones that are
            // rethrown.
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // A failed refresh rethrows the original 401 error. An error from the retried send is
            // not caught here, so there is never a second retry.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> send()
                else -> throw e
            }
        }
    }
}
