package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.StoreHoursResponse
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

class OrganizationService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    // Fetches the store hours; on a 401 it signs in again with the refresh token and retries once.
    suspend fun findStoreHours(storeId: Int): StoreHoursResponse {
        suspend fun run(): HttpResponse {
            // Built anew on each call, so the retry never reuses the first request.
            val request = HttpRequestBuilder().apply {
                url("${serverConfig.baseCheckInUrl}/organizations/store/hours/${storeId}")
                method = HttpMethod.Get
            }
            return httpClient.httpClient.request(request)
        }

        return try {
            run().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(cause = e)
            // Only a 401 gets a refresh; other statuses go straight to the caller.
            if (e.statusCode != HttpStatusCode.Unauthorized.value)
                throw e

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val refreshResponse = httpClient.authManager.signInWithRefreshToken()

            if (refreshResponse is SignInResponse.Success) {
                // The retry is outside the try, so a second failure reaches the caller instead of
                // refreshing again.
                run().body()
            } else {
                // A failed refresh rethrows the original 401, not the refresh outcome.
                throw e
            }
        }
    }
}
