package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.features.AppFeature
import com.ralrovio.checkin.server.model.features.GetEnabledAppFeaturesResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class OrganizationService(private val httpClient: HttpWrapper,
                          private val serverConfig: ServerConfig){

    // Fetches the enabled app features for a store; on a 401 it signs in again with the
    // refresh token and retries the request once.
    suspend fun findFeaturesByStore(storeId: Int) : List<AppFeature>  {
        // A local function, so the same request can be replayed after the refresh.
        suspend fun fetchFeaturesByStore() = httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/appFeatures/enabled/${storeId}")
        }.body<GetEnabledAppFeaturesResponse>()
        return try {
            fetchFeaturesByStore().enabledFeatures
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a refresh; other HTTP failures are rethrown after logging.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            // If the refresh does not succeed, the original 401 exception is rethrown.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // This retry runs outside the try, so a second failure of any kind propagates
                    // instead of triggering another refresh.
                    fetchFeaturesByStore().enabledFeatures
                }
                else -> throw e
            }
        }
    }
}
