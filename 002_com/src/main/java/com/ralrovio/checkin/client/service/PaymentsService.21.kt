package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.CancelActionReaderRequest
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

    // Cancels a card reader action, retrying once after a 401 by signing in with the refresh token.
    suspend fun cancelReaderAction(readerId: Int, storeId: Int, organizationId: Int): PaymentTerminalReaderDB? {
        return try {
            val response = httpClient.httpClient
                .post {
                    url(serverConfig.baseCheckInUrl + "/payments/stripe/cancel-reader-action")
                    contentType(ContentType.Application.Json)
                    setBody(CancelActionReaderRequest(readerId, "", storeId, organizationId))
                }
            response.body<PaymentTerminalReaderDB?>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 triggers a refresh; every other HTTP status is logged and rethrown
            // unchanged.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry sits outside the try, so a second failure, including another
                        // 401, goes straight to the caller instead of starting another refresh.
                        val response = httpClient.httpClient
                            .post {
                                url(serverConfig.baseCheckInUrl + "/payments/stripe/cancel-reader-action")
                                contentType(ContentType.Application.Json)
                                setBody(CancelActionReaderRequest(readerId, "", storeId, organizationId))
                            }
                        response.body<PaymentTerminalReaderDB?>()
                    }
                    else -> {
                        // Any sign-in result other than Success rethrows the original 401, so
                        // callers see the request failure rather than the refresh outcome.
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }
}
