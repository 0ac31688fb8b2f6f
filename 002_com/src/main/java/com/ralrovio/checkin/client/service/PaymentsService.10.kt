package com.ralrovio.checkin.client.service

import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.ralrovio.adcentral.payments.server.model.GetReadersByStoreIdRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.logger.d
import com.ralrovio.logger.w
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
    // Looks up the payment terminal readers of a store; on a 401 it refreshes the
    // session once and repeats the request.
    suspend fun getReadersByStoreId(storeId: Int): List<PaymentTerminalReaderDB> {
        try {
            // Only ServiceException.Http is caught; other failures propagate without a retry.
            return httpClient.httpClient.post {
                url(serverConfig.getBaseCheckInUrl() + "/payments/stripe/get/readers-by-store-id")
                contentType(ContentType.Application.Json)
                setBody(GetReadersByStoreIdRequest(storeId))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            // Only a 401 leads to a refresh; any other status is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            if (signInResponse is SignInResponse.Success) {
                // The retry runs outside the try, so any failure here, even another 401,
                // propagates and no further refresh is attempted.
                return httpClient.httpClient.post {
                    url(serverConfig.getBaseCheckInUrl() + "/payments/stripe/get/readers-by-store-id")
                    contentType(ContentType.Application.Json)
                    setBody(GetReadersByStoreIdRequest(storeId))
                }.body()
            }
            // A failed refresh rethrows the original 401 rather than the sign-in result, so
            // callers still get a ServiceException.Http.
            throw e
        }
    }
}
