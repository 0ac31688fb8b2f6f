package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.FindCheckInsForStoreResponse
import com.ralrovio.checkin.server.model.device.FindDeviceCheckInsRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Looks up the check-ins of a store; on a 401 it signs in again with the refresh token
    // and repeats the request once.
    suspend fun findCheckInsForStore(
        query: String,
        date: DateFilter,
        statuses: Set<String>,
        storeId: Int,
        isArchived: Boolean,
        limit: Int = 20,
        offset: Int = 0,
    ): FindCheckInsForStoreResponse =
        try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/devices/checkins/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceCheckInsRequest(offset, limit, storeId, query, isArchived, date, statuses))
            }.body<FindCheckInsForStoreResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged as a warning, whether or not it leads to a retry.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // This is the single retry: it sits outside the try, so a second 401 or any
                    // other failure here goes straight to the caller.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/devices/checkins/get")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceCheckInsRequest(offset, limit, storeId, query, isArchived, date, statuses))
                    }.body<FindCheckInsForStoreResponse>()
                } else {
                    // When the refresh sign-in does not succeed, the original 401 exception is
                    // rethrown, not the sign-in result.
                    throw e
                }
            } else {
                // Any status other than 401 reaches the caller unchanged, with no retry.
                throw e
            }
        }

}
