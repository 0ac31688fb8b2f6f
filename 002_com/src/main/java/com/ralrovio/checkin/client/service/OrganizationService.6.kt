package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.features.GetEnabledAppFeaturesResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Posts the check-in permission for the store. On an unauthorized answer it signs in
     * with the refresh token and, if that succeeds, sends the request once more.
     */
    suspend fun setStoreCheckInPermission(storeId: Int): GetEnabledAppFeaturesResponse {
        return try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/features/permission/checkins/$storeId")
            }
            response.body<GetEnabledAppFeaturesResponse>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only a successful refresh leads to a retry; any other sign-in result rethrows
                // the original 401.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // This retry runs inside the catch block, so a second 401 or any other error
                    // propagates to the caller instead of looping.
                    val response = httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/features/permission/checkins/$storeId")
                    }
                    response.body<GetEnabledAppFeaturesResponse>()
                } else {
                    throw e
                }
            } else {
                // Statuses other than 401 are logged above and rethrown unchanged.
                throw e
            }
        }
    }
}
