package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CheckInReplaceStatus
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
    /**
     * Posts [req] to replace check-in statuses and returns the server's Boolean answer.
     * On a 401 it signs in with the refresh token and retries the request once.
     * */
    suspend fun replaceCheckInStatus(req: CheckInReplaceStatus): Boolean {
        return try {
            val resp = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/checkins/status/replaceCheckInStatus")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            // The body is decoded as Boolean, the function's return type.
            resp.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    // try authorize and retry request
                    if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                        // Sent from inside the catch block, so any failure of this retry,
                        // including another 401, goes to the caller and the request is never
                        // retried again.
                        val retryResp = httpClient.httpClient.post {
                            url(serverConfig.baseCheckInUrl + "/devices/checkins/status/replaceCheckInStatus")
                            contentType(ContentType.Application.Json)
                            setBody(req)
                        }
                        retryResp.body()
                    } else {
                        // A failed refresh rethrows the original 401 exception, not the sign-in
                        // result.
                        throw e
                    }
                }

                else -> {
                    // Only 401 leads to a retry; every other HTTP status is logged and rethrown.
                    throw e
                }
            }
        }
    }

}
