package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerGetRequest
import com.ralrovio.checkin.server.model.customer.CustomerStripeEmailsResponse
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.call.body
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Fetches the Stripe email addresses of a customer. On a 401 it signs in again with the
    // refresh token and repeats the request once.
    suspend fun getCustomerStripeEmails(customerId: Int): List<String> {
        val response: CustomerStripeEmailsResponse
        try {
            response = getStripeEmailsRequest(customerId)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Every other HTTP error is logged and rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // If the refresh sign-in fails, the caller gets the original 401 error rather than a
            // sign-in error.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) throw e
            // This retry is outside the try, so any failure here, including another 401, reaches
            // the caller.
            response = getStripeEmailsRequest(customerId)
        }

        return response.stripeEmails
    }

    private suspend fun getStripeEmailsRequest(id: Int) =
        httpClient.httpClient
            .post {
                url(serverConfig.getBaseCheckInUrl() + "/customers/stripe-emails")
                contentType(ContentType.Application.Json)
                // The customer id is sent in the JSON body, not the URL.
                setBody(CustomerGetRequest(id))
            }.body<CustomerStripeEmailsResponse>()

}
