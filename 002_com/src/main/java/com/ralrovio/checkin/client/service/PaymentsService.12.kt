package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTerminalReaderOsTypes
import com.ralrovio.adcentral.payments.server.model.RegisterTerminalReaderRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Registers a payment terminal reader with the server. When the server answers 401 it
// signs in again with the refresh token and sends the registration once more.
class PaymentsService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun registerTerminalReader(
        readerId: String?,
        osType: PaymentTerminalReaderOsTypes,
        organizationId: Int,
        locationId: Int,
        storeId: Int,
        name: String
    ): PaymentTerminalReaderDB {
        // Only ServiceException.Http is handled here. Any other exception leaves the method
        // unchanged, with no retry.
        try {
            return httpClient.httpClient
                .post(serverConfig.baseCheckInUrl + "/payments/stripe/get/register-terminal-reader") {
                    contentType(ContentType.Application.Json)
                    setBody(
                        RegisterTerminalReaderRequest(
                            readerId,
                            osType,
                            organizationId,
                            locationId,
                            storeId,
                            name
                        )
                    )
                }
                .body<PaymentTerminalReaderDB>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Retry once after refreshing the session on 401
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // Any sign-in result other than Success skips the retry and falls through to
                // rethrow the original error.
                if (signInResponse is SignInResponse.Success) {
                    // This second call runs inside the catch block, so a failure here, including
                    // another 401, propagates directly and is not retried again.
                    return httpClient.httpClient
                        .post(serverConfig.baseCheckInUrl + "/payments/stripe/get/register-terminal-reader") {
                            contentType(ContentType.Application.Json)
                            setBody(
                                RegisterTerminalReaderRequest(
                                    readerId,
                                    osType,
                                    organizationId,
                                    locationId,
                                    storeId,
                                    name
                                )
                            )
                        }
                        .body<PaymentTerminalReaderDB>()

                }
            }
            // The original exception is rethrown for every non-401 status and for a failed
            // refresh, so callers see the first server error.
            throw e
        }
    }

}
