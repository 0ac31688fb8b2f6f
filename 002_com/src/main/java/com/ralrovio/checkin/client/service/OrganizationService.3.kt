package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Organization
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.FindOrganizationsForUserResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // On a 401 answer the request is sent once more after a refresh-token sign-in.
    suspend fun findOrganizationsForUser(): List<Organization> {
        return try {
            findOrganizationsForUserResponse().organizations
        } catch (e: ServiceException.Http) {
            // Every HTTP error is logged here, including those rethrown unchanged below.
            HttpWrapper.logger.w(e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val response = httpClient.authManager.signInWithRefreshToken()
                if (response is SignInResponse.Success) {
                    // The retry sits outside the try, so a second failure, even another 401,
                    // propagates with no further refresh.
                    findOrganizationsForUserResponse().organizations
                } else {
                    // A failed refresh rethrows the original 401 error, not anything from the
                    // sign-in attempt.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    private suspend fun findOrganizationsForUserResponse(): FindOrganizationsForUserResponse {
        return httpClient.httpClient.get {
            url("${serverConfig.baseCheckInUrl}/organizations")
        }.body()
    }
}
