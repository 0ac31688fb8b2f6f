package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.CreateStripeTerminalRequest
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
    private val serverConfig: ServerConfig,
) {
    // Registers a Stripe terminal reader; on a 401 the session is refreshed and the request is sent once more.
    suspend fun registerStripeTerminal(
        storeId: Int,
        organizationId: Int,
        terminalName: String,
        pairingCode: String
    ): PaymentTerminalReaderDB? {
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/payments/stripe/register-terminal-reader")
                contentType(ContentType.Application.Json)
                // Arguments are positional and organizationId comes before storeId, the reverse of
                // this function's parameter order, so keep both calls in this order.
                setBody(
                    CreateStripeTerminalRequest(
                        organizationId,
                        storeId,
                        terminalName,
                        pairingCode,
                    )
                )
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Only a successful refresh retries; any other sign-in result falls through and
                // rethrows the original 401.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry runs outside the try, so a second failure propagates to the
                        // caller instead of triggering another refresh, and the request is sent at
                        // most twice.
                        val response = httpClient.httpClient.post {
                            url("${serverConfig.baseCheckInUrl}/payments/stripe/register-terminal-reader")
                            contentType(ContentType.Application.Json)
                            setBody(
                                CreateStripeTerminalRequest(
                                    organizationId,
                                    storeId,
                                    terminalName,
                                    pairingCode,
                                )
                            )
                        }
                        return response.body()
                    }
                    else -> {}
                }
            }
            // Non-401 errors and failed refreshes surface as the original exception.
            throw e
        }
    }

}
