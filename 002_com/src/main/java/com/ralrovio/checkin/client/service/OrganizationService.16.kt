package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Organization
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.SingleOrganizationResponse
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Fetches a single organization by id. When the server answers with an unauthorized
     * status, signs in again with the refresh token and retries the request once.
     */
    suspend fun getOrganization(organizationId: Int): Organization {
        // Only ServiceException.Http is caught; any other exception escapes without a refresh
        // attempt.
        try {
            val response: SingleOrganizationResponse = httpClient.httpClient.request {
                url("${serverConfig.baseCheckInUrl}/organizations/get/$organizationId")
                method = HttpMethod.Get
            }.body()
            return response.organization
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInStatus = httpClient.authManager.signInWithRefreshToken()
                when (signInStatus) {
                    is SignInResponse.Success -> {
                        // Runs inside the catch, so a failure here goes straight to the caller: at
                        // most one refresh and one retry, never a loop.
                        val response: SingleOrganizationResponse = httpClient.httpClient.request {
                            url("${serverConfig.baseCheckInUrl}/organizations/get/$organizationId")
                            method = HttpMethod.Get
                        }.body()
                        return response.organization
                    }
                }
            }
            // Reached for any status other than 401, and for any sign-in result other than
            // Success, so the caller sees the original error.
            throw e
        }
    }
}
