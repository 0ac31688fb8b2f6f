package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.ConvertFileRequest
import com.ralrovio.checkin.server.model.device.ConvertFileResponse
import com.ralrovio.checkin.server.model.device.ConvertHeicFileRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Posts the check-in photo to the convert endpoint; if the server answers
    // unauthorized, signs in again with the refresh token and retries once
    // before returning the converted base64 content.
    suspend fun convertCheckInPhoto(
        fileRequest: ConvertFileRequest,
    ): String {
        return try {
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/buybacks/file/convert-heic")
                contentType(ContentType.Application.Json)
                setBody(
                    ConvertHeicFileRequest(
                        fileRequest.fileContent,
                    )
                )
            }.body<ConvertFileResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val isRefreshTokenSuccessful =
                    httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success
                // A failure from this retry is not caught here, so a second 401 propagates and no
                // further refresh is attempted.
                if (isRefreshTokenSuccessful) {
                    httpClient.httpClient.post {
                        // Keep this URL and body identical to the first attempt.
                        url(serverConfig.baseCheckInUrl + "/buybacks/file/convert-heic")
                        contentType(ContentType.Application.Json)
                        setBody(
                            ConvertHeicFileRequest(
                                fileRequest.fileContent,
                            )
                        )
                    }.body<ConvertFileResponse>()
                } else {
                    // The refresh failed, so the original 401 is rethrown rather than a sign-in
                    // error.
                    throw e
                }
            } else {
                // Only 401 triggers a retry; other HTTP statuses are rethrown unchanged, and
                // exceptions other than ServiceException.Http are never caught.
                throw e
            }
        }.fileBase64
    }
}
