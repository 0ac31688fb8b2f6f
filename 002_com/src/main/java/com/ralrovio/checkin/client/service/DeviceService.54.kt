package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckInFile
import com.ralrovio.checkin.server.model.device.FindCheckInFileResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

public class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Looks up a check-in file by its id. If the server answers as unauthorized, signs in again
     * with the refresh token and retries the request once.
     */
    public suspend fun findCheckInFileById(
        id: Int,
    ): DeviceCheckInFile {
        return try {
            val response: FindCheckInFileResponse = httpClient.httpClient.get(
                urlString = "${serverConfig.baseCheckInUrl}/devices/checkins/filesById/$id",
            ).body()
            response.checkInFile
        } catch (e: ServiceException.Http) {
            // Every HTTP error is logged, including ones that are then rethrown.
            HttpWrapper.logger.w(e)
            // Only 401 is retried. Any other HTTP status is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // Any sign-in result other than Success rethrows the original 401, not a sign-in
            // error.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // This call sits inside the catch block, so a second 401 or any other failure
                    // goes straight to the caller with no further sign-in, which limits it to one
                    // retry.
                    val reRequest: FindCheckInFileResponse = httpClient.httpClient.get(
                        urlString = "${serverConfig.baseCheckInUrl}/devices/checkins/filesById/$id",
                    ).body()
                    reRequest.checkInFile
                }

                else -> throw e
            }
        }
    }
}
