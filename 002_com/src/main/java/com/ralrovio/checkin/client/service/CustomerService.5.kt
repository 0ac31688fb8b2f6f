package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse
import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class CustomerService(private val httpClient: HttpWrapper,
                      private val serverConfig: ServerConfig) {

    /**
     * Returns the customer from the server's response, not the argument; non-401 HTTP errors are
     * rethrown unchanged.
     */
    suspend fun update(customer: Customer): Customer {
            val response: CustomerGetResponse = try {
                sendCustomer(customer)
            } catch (e: ServiceException.Http) {
                // retry sending the customer if received status code is Unauthorized (401)
                HttpWrapper.logger.w(e)
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    // Retries only once: if the refresh sign-in fails, the original 401 is
                    // rethrown, and a failure of the second send escapes uncaught.
                    when (httpClient.authManager.signInWithRefreshToken()) {
                        is SignInResponse.Success -> sendCustomer(customer)
                        else -> throw e
                    }
                } else {
                    throw e
                }
            }
            return response.customer
        }

    // Posts the customer as JSON to the update endpoint and reads the server's answer.
    private suspend fun sendCustomer(customer: Customer): CustomerGetResponse =
        httpClient.httpClient.post {
            // Plain concatenation, so a trailing slash on the base URL yields a double slash.
            url(serverConfig.baseCheckInUrl + "/customers/update")
            contentType(ContentType.Application.Json)
            setBody(customer)
        }.body()
}
