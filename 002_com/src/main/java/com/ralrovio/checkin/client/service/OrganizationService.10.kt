package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.CreateStoreHoursRequest
import com.ralrovio.checkin.server.model.organization.StoreHour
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
    private val serverConfig: ServerConfig,
) {

    // Posts the store hours; on a 401 it signs in again with the refresh token and retries once.
    suspend fun createStoreHours(
        storeId: Int,
        hours: List<StoreHour>,
    ): StoreHoursResponse {
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/store/hours/create")
                contentType(ContentType.Application.Json)
                setBody(CreateStoreHoursRequest(storeId = storeId, hours = hours))
            }.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged as a warning, even one the retry then recovers from.
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // The retry is outside the try, so a second failure, even another 401, goes to
                    // the caller without a further sign-in.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/organizations/store/hours/create")
                        contentType(ContentType.Application.Json)
                        setBody(CreateStoreHoursRequest(storeId = storeId, hours = hours))
                    }.body()
                } else {
                    // If the refresh fails, the caller gets the original 401, not the sign-in
                    // result.
                    throw e
                }
            } else {
                // Only a 401 is retried; any other status is rethrown unchanged.
                throw e
            }
        }
    }

}
