package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceCheckInFile
import com.ralrovio.checkin.server.model.device.FindCheckInFileResponse
import io.ktor.client.call.body
import io.ktor.client.request.prepareRequest
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     *
     * @param checkInId check-in identifier
     * @return return file with photo of device check-in
     *  @throws [ServiceException]
     */
    suspend fun getLastCheckInPhoto(checkInId: String): DeviceCheckInFile {
        // Kept as a lambda so the identical request can be issued again after the token refresh.
        val fetch: suspend () -> FindCheckInFileResponse = {
            httpClient.httpClient
                .prepareRequest("${serverConfig.baseCheckInUrl}/devices/checkins/file/$checkInId") {
                    method = HttpMethod.Get
                }.execute()
                .body()
        }

        // Only ServiceException.Http is caught; other failures propagate without a retry.
        val response = try {
            fetch()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)

            // Only 401 triggers a refresh; any other HTTP status propagates unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            // A failed refresh rethrows the original 401 exception, not a sign-in error.
            if (signInResponse !is SignInResponse.Success) {
                throw e
            }

            // Single retry after a successful re-sign-in; a second failure propagates.
            fetch()
        }

        return response.checkInFile
    }
}
