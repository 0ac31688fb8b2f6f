package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Sets the initial device grades for all stores.
     * On a 401 it signs in with the refresh token and retries the request once.
     */
    suspend fun setInitialGradesAllStores(): List<DeviceGrade> {
        // @formatter:off
        try {
            return httpClient.httpClient
                .post { url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/initialMigration") }
                .body<DeviceGradesResponse>()
                .deviceGrades
        } catch (e: ServiceException.Http) {
            // Logs every HTTP failure, including 401s the retry later recovers.
            HttpWrapper.logger.w(e) { null }
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry runs inside the catch block, so a second failure, even another
                    // 401, reaches the caller without another sign-in.
                    return httpClient.httpClient
                        .post { url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/initialMigration") }
                        .body<DeviceGradesResponse>()
                        .deviceGrades
                }
            }
            // Reached for any non-401 status or a failed refresh sign-in; the original exception
            // is rethrown.
            throw e
        }
        // @formatter:on
    }
}
