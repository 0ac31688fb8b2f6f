package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.AllStoreHoursRequest
import com.ralrovio.checkin.server.model.organization.StoreHoursResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Fetches the opening hours of the given stores. When the server answers
     * unauthorised, signs in again with the refresh token and retries the request once.
     */
    suspend fun findAllStoresHours(storeIds: List<Int>): StoreHoursResponse {
        // Only ServiceException.Http is handled below; any other exception reaches the caller
        // unchanged.
        return try {
            val storeHoursRequest = AllStoreHoursRequest(storeIds)

            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/store/hours")
                contentType(ContentType.Application.Json)
                setBody(storeHoursRequest)
            }

            response.call.body<StoreHoursResponse>()
        } catch (e: ServiceException.Http) {
            // Logged for every status, including those rethrown below.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only a successful refresh leads to a retry; any other result rethrows the
                // original 401 rather than the sign-in outcome.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // Retry the request
                        val response = httpClient.httpClient.post {
                            // This second request runs inside the catch, so a failure here,
                            // another 401 included, reaches the caller; the request is retried at
                            // most once.
                            url("${serverConfig.baseCheckInUrl}/organizations/store/hours")
                            contentType(ContentType.Application.Json)
                            setBody(AllStoreHoursRequest(storeIds))
                        }

                        response.call.body<StoreHoursResponse>()
                    }
                    else -> {
                        // Did not succeed, throwing the original exception
                        throw(e)
                    }
                }
            } else {
                throw(e)
            }
        }
    }
}
