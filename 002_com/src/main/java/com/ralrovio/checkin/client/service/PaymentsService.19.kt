package com.ralrovio.checkin.client.service

import com.ralrovio.adcentral.payments.server.model.GetStripeSecretRequest
import com.ralrovio.adcentral.payments.server.model.GetStripeSecretResponse
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class PaymentsService(
    private val httpClient : HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Posts the Stripe secret request with the current session; if the server
    // answers 401 it signs in again with the refresh token and retries once.
    suspend fun getStripeSecret(locationId: Int): GetStripeSecretResponse {
        // Only ServiceException.Http is caught; other exceptions skip both the logging and the
        // retry.
        try {
            return httpClient.httpClient.request {
                url(serverConfig.baseCheckInUrl + "/payments/stripe/get/secret")
                contentType(ContentType.Application.Json)
                setBody(GetStripeSecretRequest(locationId))
                method = HttpMethod.Post
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // This retry is outside the try, so a second failure, even another 401, goes
                    // straight to the caller; the request is never sent more than twice.
                    return httpClient.httpClient.request {
                        url(serverConfig.baseCheckInUrl + "/payments/stripe/get/secret")
                        contentType(ContentType.Application.Json)
                        setBody(GetStripeSecretRequest(locationId))
                        method = HttpMethod.Post
                    }.body()
                } else {
                    // Any sign-in result other than Success rethrows the original 401 error, so
                    // the caller never sees the sign-in outcome.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
