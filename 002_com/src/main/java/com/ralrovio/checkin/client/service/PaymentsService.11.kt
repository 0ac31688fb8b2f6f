package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalLocationDB
import com.ralrovio.adcentral.payments.server.model.GetReadersByStoreIdRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class PaymentsService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    /**
     * Retrieves the list of locations for the specified store id
     * @param storeId The id of the store for which the locations should be retrieved
     * @return The list of locations
     */
    suspend fun getLocationByStoreId(storeId: Int): List<PaymentTerminalLocationDB> {
        // This is a local function so the retry rebuilds the same request for the same storeId.
        suspend fun fetchLocations(): List<PaymentTerminalLocationDB> {
            return httpClient.httpClient
                    .post {
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get/location-by-store-id")
                        contentType(ContentType.Application.Json)
                        setBody(GetReadersByStoreIdRequest(storeId))
                    }
                    .body()
        }

        return try {
            fetchLocations()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged before any retry is attempted.
            HttpWrapper.logger.w(e)
            // On an unauthorized response, refresh the session once and retry the request
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry sits outside the try, so a second failure, including another 401,
                    // reaches the caller instead of looping.
                    return fetchLocations()
                }
            }

            // Non-401 errors and failed refreshes rethrow the original exception.
            throw e
        }
    }

}
