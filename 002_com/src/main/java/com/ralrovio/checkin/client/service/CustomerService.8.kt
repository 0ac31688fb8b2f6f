package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerActivityResponse
import com.ralrovio.checkin.server.model.customer.CustomerGetRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // On a 401 the wrapper signs in again with the refresh token and retries the request once.
    suspend fun getCustomerActivity(customerId: Int): CustomerActivityResponse =
        httpClient.post<CustomerActivityResponse> {
            url(serverConfig.baseCheckInUrl + "/customers/activity")

            // The JSON content type must be set before setBody so Ktor's content negotiation can
            // serialize the request object.
            contentType(ContentType.Application.Json)

            // The customer id travels in the JSON body, not the URL, which is why this lookup is a
            // POST.
            setBody(CustomerGetRequest(customerId))
        }
}
