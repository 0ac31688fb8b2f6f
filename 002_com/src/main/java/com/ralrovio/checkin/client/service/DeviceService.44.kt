package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.AuthManager
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInFileRequest
import com.ralrovio.checkin.server.model.device.DeviceCheckInFile
import com.ralrovio.checkin.server.model.device.FindCheckInFileResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    /**
     * Only ServiceException.Http is caught; any other error reaches the caller untouched, and
     * non-401 HTTP errors are logged and rethrown.
     */
    suspend fun createCheckInFile(request: CheckInFileRequest): DeviceCheckInFile {
        try {
            val response: HttpResponse = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/file/create")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            return response.body<FindCheckInFileResponse>().checkInFile
        } catch (e: ServiceException.Http) {
            // Logged before the status check, so every HTTP failure is recorded, even one the
            // retry later recovers.
            HttpWrapper.logger.w(e)

            // On 401, refresh the session once and repeat the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val authManager: AuthManager = httpClient.authManager
                val refreshSignInResponse = authManager.signInWithRefreshToken()

                if (refreshSignInResponse is SignInResponse.Success) {
                    // Retrying inside the catch block means any failure of this second post,
                    // including another 401, goes straight to the caller, so the refresh never
                    // repeats.
                    val response: HttpResponse = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/checkins/file/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }

                    return response.body<FindCheckInFileResponse>().checkInFile
                } else {
                    // A failed refresh rethrows the original 401 rather than a refresh error.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
