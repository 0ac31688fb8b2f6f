package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

internal class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    suspend fun countCheckInHashtags(
        checkInId: String,
    ): Int {
        // Kept as a local function so the retry sends an identical request.
        suspend fun execute(): Int = httpClient.httpClient.request {
            url("${serverConfig.baseCheckInUrl}/devices/checkins/countHashtagsByCheckIn/${checkInId}")
            method = HttpMethod.Get
        }.body()

        // On 401 the request is retried once after signing in again with the refresh token.
        return try {
            execute()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only one retry happens: a 401 from the second execute() propagates as is, and a
                // failed refresh sign-in rethrows the original exception.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) execute() else throw e
            } else throw e
        }
    }

}
