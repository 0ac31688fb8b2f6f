package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.CheckInFile
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CreateFileRequest
import com.ralrovio.checkin.server.model.device.CreateFileResponse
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
    // Creates a check-in ticket file; on a 401 it signs in with the refresh token and retries once.
    suspend fun createTicketInFile(request: CreateFileRequest): CheckInFile {
        // Both branches yield a CreateFileResponse, whose checkInFile is returned.
        return try {

            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/tickets/file/create")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<CreateFileResponse>()
        }
        catch (e: ServiceException.Http)
        {
            HttpWrapper.logger.w(exception = e)

            // Only a 401 leads to a refresh attempt; any other HTTP error is rethrown unchanged
            // after being logged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value)
            {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()

                // The retry runs inside the catch block, so a failure on the second post reaches
                // the caller instead of starting another sign-in; there is at most one retry.
                if (signInResponse is SignInResponse.Success)
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/tickets/file/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<CreateFileResponse>()
                else
                    throw e
            }
            else
                throw e
        }.checkInFile
    }
}
