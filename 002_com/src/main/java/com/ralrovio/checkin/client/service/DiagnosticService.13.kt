package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.CreateDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResponse

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

public class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Submits a device grade; on a 401 it signs in with the refresh token and retries once.
    public suspend fun createDeviceGrade(req: CreateDeviceGradeRequest): DeviceGrade =
        try {
            httpClient.httpClient
                .post {
                    // Keep this request in step with the retry below.
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/create")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }.body<DeviceGradeResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 triggers a refresh; other HTTP errors are logged and rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val authManager = httpClient.authManager
            // If the refresh sign-in fails, the original 401 is rethrown.
            when (authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // The retry is outside the try, so any failure here, even a second 401,
                    // reaches the caller with no further refresh.
                    httpClient.httpClient
                        .post {
                            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/create")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }.body<DeviceGradeResponse>()
                }
                else -> throw e
            }
        }.deviceGrade
}
