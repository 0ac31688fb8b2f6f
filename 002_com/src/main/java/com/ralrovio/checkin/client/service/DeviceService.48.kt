package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeleteCheckInFileResponse
import com.ralrovio.checkin.server.model.device.DeleteCheckInPhotoRequest
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    // Sends the delete request; on a 401 it signs in again with the refresh token and retries once.
    suspend fun deleteCheckInPhoto(req: DeleteCheckInPhotoRequest): DeleteCheckInFileResponse {
        try {
            return httpClient.httpClient.request {
                this.url("${serverConfig.baseCheckInUrl}/devices/checkins/file/delete")
                this.contentType(ContentType.Application.Json)
                // This DELETE carries a JSON body, and the retry below must build the same
                // request.
                this.setBody(req)
                this.method = HttpMethod.Delete
            }.body()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)
            if (ex.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry is outside the try, so a second 401 or any other failure here goes
                    // straight to the caller. The refresh is never attempted twice.
                    return httpClient.httpClient.request {
                        this.url("${serverConfig.baseCheckInUrl}/devices/checkins/file/delete")
                        this.contentType(ContentType.Application.Json)
                        this.setBody(req)
                        this.method = HttpMethod.Delete
                    }.body()
                } else {
                    // If the refresh does not succeed, the original 401 exception is rethrown, not
                    // the sign-in result.
                    throw ex
                }
            } else {
                // Other statuses are logged above and rethrown unchanged.
                throw ex
            }
        }
    }
}
