package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerGetListRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetListResponse

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Posts the ids to the check-in server and returns the matching customers.
    suspend fun getCustomers(customerIds: List<Int>): List<Customer> {
        // An empty id list still sends a request.
        val res = httpClient.post<CustomerGetListResponse> {
            url("${serverConfig.baseCheckInUrl}/customers/getByList")
            // The JSON content type decides how the request object is serialized.
            contentType(ContentType.Application.Json)
            setBody(CustomerGetListRequest(customerIds = customerIds))
        }
        // Returned as the server sent it, with no check that every id matched or that order
        // follows the input.
        return res.customers
    }

}
