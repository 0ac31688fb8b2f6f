package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeRequest

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Api call to remove device grades.
     *
     * @param req - Sent as the JSON request body.
     */
    @Throws(
        ServiceException.Http::class,
    )
    suspend fun deleteDeviceGrade(req: DeleteDeviceGradeRequest) {
        // This is a local function so that the retry rebuilds the same request from the same req.
        suspend fun send(): HttpResponse {
            return httpClient.httpClient.delete {
                url("${serverConfig.baseCheckInUrl}/diagnostic/batches/grades/delete")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
        }

        try {
            send().body<Unit>()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            // Only a 401 leads to a retry. Every other status is rethrown unchanged.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }

            // On 401, refresh the session and retry the request once.
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // Exceptions from this retry escape the catch, so a second 401 reaches the
                    // caller without another refresh.
                    send().body<Unit>()
                }

                else -> {
                    // If the refresh fails, the original 401 exception is rethrown rather than a
                    // sign-in error.
                    throw ex
                }
            }
        }
    }
}
