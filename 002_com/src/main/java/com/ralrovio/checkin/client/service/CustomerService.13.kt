package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomersDuplicatedRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class CustomerService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    /**
     * Check duplicated customers with the given phone numbers
     *
     * @param storeId the store id
     * @param phoneNumbers list of phone numbers
     * @return list of duplicated customers
     */
    suspend fun getCustomersDuplicated(storeId: Int, phoneNumbers: List<String>): List<Customer> {
        // sends the lookup request and reads the customer list from the reply
        suspend fun execute(): List<Customer> {
            // Kept as a local function so the retry builds a fresh request from the same storeId
            // and phoneNumbers.
            return httpClient.httpClient.post {
                url(serverConfig.getBaseCheckInUrl() + "/customers/filter-phone-numbers")
                contentType(ContentType.Application.Json)
                setBody(
                    CustomersDuplicatedRequest(
                        storeId = storeId,
                        phoneNumbers = phoneNumbers
                    )
                )
            }.body()
        }

        return try {
            execute()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)

            // on an unauthorized reply, sign in again with the refresh token and retry once
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // Any sign-in result other than Success falls through and rethrows the original
                // error.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // This call sits outside the try, so a failure on the retry, even another 401,
                    // goes straight to the caller.
                    return execute()
                }
            }

            // Only ServiceException.Http is caught; other exception types propagate without
            // logging.
            throw e
        }
    }
}
