package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeviceGrade
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResponse

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Looks up device grades for a store, retrying once after a sign-in when the
// server answers 401.
class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun findGradesByStore(
        gradeReq: DeviceGradesRequest
    ): List<DeviceGrade> {
        val response = try {
            httpClient.httpClient
                .post {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/find")
                    contentType(ContentType.Application.Json)
                    setBody(gradeReq)
                }
                .body<DeviceGradesResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including ones rethrown below.
            HttpWrapper.logger.w(e)
            // On 401, sign in with the refresh token and retry the request once
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Any sign-in result other than Success rethrows the original 401 error.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // This retry sits outside the try, so a second failure, even another 401,
                    // reaches the caller instead of triggering another sign-in.
                    httpClient.httpClient
                        .post {
                            // The retry must send the same URL, content type and body as the first
                            // request, so the server sees an identical query.
                            url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/find")
                            contentType(ContentType.Application.Json)
                            setBody(gradeReq)
                        }
                        .body<DeviceGradesResponse>()
                } else throw e
            } else throw e
        }
        return response.deviceGrades
    }
}
