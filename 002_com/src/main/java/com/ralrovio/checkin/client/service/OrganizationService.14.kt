package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.StoreZoneIdRequest
import com.ralrovio.checkin.server.model.organization.StoreZoneIdResponse
import io.ktor.client.call.body
import io.ktor.client.request.preparePost
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.client.request.setBody

class OrganizationService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    // Posts the store address and returns its zone id; on a 401 it signs in again
    // with the refresh token and retries once.
    suspend fun getStoreZoneId(storeCity: String, storeCountry: String, storeZipCode: String): String {
        return try {
            httpClient.httpClient.preparePost {
                url(serverConfig.baseCheckInUrl + "/organizations/store/zoneId")
                contentType(ContentType.Application.Json)
                setBody(StoreZoneIdRequest(storeCity, storeCountry, storeZipCode))
            }.execute().call.body<StoreZoneIdResponse>().zoneId
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // The retry runs inside the catch block, so its own failure, including a
                    // second 401, reaches the caller instead of starting another sign-in.
                    return httpClient.httpClient.preparePost {
                        // Must stay identical to the first request's endpoint and body.
                        url(serverConfig.baseCheckInUrl + "/organizations/store/zoneId")
                        contentType(ContentType.Application.Json)
                        setBody(StoreZoneIdRequest(storeCity, storeCountry, storeZipCode))
                    }.execute().call.body<StoreZoneIdResponse>().zoneId
                }
            }
            // Reached for every non-401 error, and when the refresh sign-in is not a Success. The
            // original exception is rethrown, not the sign-in result.
            throw e
        }
    }

}
