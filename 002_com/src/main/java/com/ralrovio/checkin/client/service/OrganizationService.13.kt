package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.AdCentralIdResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig

) {

    // Looks up the AdCentral organization id; on a 401 it signs in with the refresh
    // token and retries the request once.
    suspend fun getAdCentralOrganizationId(): Int {
        try {
            return httpClient.httpClient.get {
                url(serverConfig.baseCheckInUrl + "/organizations/get/adcentral-id")
            }.body<AdCentralIdResponse>().id
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including non-401 statuses rethrown below.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // This retry sits inside the catch block, so a second 401 or any other
                        // failure here reaches the caller without another sign-in attempt.
                        return httpClient.httpClient.get {
                            url(serverConfig.baseCheckInUrl + "/organizations/get/adcentral-id")
                        }.body<AdCentralIdResponse>().id
                    }

                    else -> {
                        // When the refresh does not succeed, the original 401 exception is
                        // rethrown rather than anything from the sign-in attempt.
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }
}
