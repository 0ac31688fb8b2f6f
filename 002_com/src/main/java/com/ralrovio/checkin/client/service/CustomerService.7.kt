package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerGetRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.client.request.setBody
import io.ktor.client.request.url

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Fetches a customer by id from the check-in server. On a 401 the wrapper
    // signs in again with the refresh token and retries the request once.
    suspend fun getCustomer(customerId: Int): Customer {
        val response = httpClient.post<CustomerGetResponse> {
            // The path is joined by plain concatenation, so baseCheckInUrl must not end with a
            // slash.
            url(serverConfig.baseCheckInUrl + "/customers/get")
            contentType(ContentType.Application.Json)
            // The id is sent in the JSON body, not the URL, so this lookup goes out as a POST.
            setBody(CustomerGetRequest(customerId))
        }
        return response.customer
    }
}
