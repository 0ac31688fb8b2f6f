package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalLocationDB
import com.ralrovio.adcentral.payments.server.model.RegisterTerminalLocationRequest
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

class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Registers a terminal location for a store of the organization.
     * On a 401 answer the session is renewed with the refresh token and the request is sent once more.
     *
     * @param organizationId The ID of the organization.
     * @param storeId The ID of the store.
     * @return The [PaymentTerminalLocationDB] of the registered terminal location.
     */
    suspend fun registerTerminalLocation(
        organizationId: Int,
        storeId: Int
    ): PaymentTerminalLocationDB {
        // Only ServiceException.Http is caught; other exceptions pass straight to the caller.
        return try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/get/register-terminal-location")
                contentType(ContentType.Application.Json)
                setBody(RegisterTerminalLocationRequest(organizationId, storeId))
            }.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including ones the retry later recovers.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d(message = "Received 401, trying to sign in with refresh token")
                // A refresh is tried only for 401; every other status is rethrown unchanged.
                val result = httpClient.authManager.signInWithRefreshToken()
                if (result is SignInResponse.Success) {
                    // This single retry sits outside the try, so a second failure, even another
                    // 401, reaches the caller with no further refresh.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/payments/stripe/get/register-terminal-location")
                        contentType(ContentType.Application.Json)
                        setBody(RegisterTerminalLocationRequest(organizationId, storeId))
                    }.body()
                } else {
                    // If the refresh does not succeed, the original 401 exception is rethrown.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

}
