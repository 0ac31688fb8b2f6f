package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerEmailRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Looks up a customer by email address, signing in again with the refresh token
    // when the server answers 401.
    suspend fun getCustomerByEmail(storeId: Int, email: String): Customer {

        // Kept as a local function so the retry after a refresh builds the same request again.
        suspend fun sendRequest(): CustomerGetResponse {
            return httpClient.httpClient.request {
                url("${serverConfig.baseCheckInUrl}/customers/find-by-email")
                contentType(ContentType.Application.Json)
                setBody(CustomerEmailRequest(storeId, email))
                method = HttpMethod.Post
            }.body()
        }

        // The try is an expression, so .customer is read from whichever call succeeded.
        return try {
            sendRequest()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Retried only once. A failure here, including another 401, goes to the caller
                    // without a further refresh.
                    sendRequest()
                } else {
                    throw e
                }
            } else {
                // Any status other than 401 is rethrown unchanged.
                throw e
            }
        }.customer
    }
}
