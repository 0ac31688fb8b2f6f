package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CustomerService internal constructor(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Posts the phone details to the check-in server and returns the matching customer.
    suspend fun getCustomerByPhone(
        storeId: Int,
        phoneCode: String,
        phoneNumber: String
    ): Customer? {
        val response = httpClient.post<CustomerGetResponse> {
            url("${serverConfig.baseCheckInUrl}/customers/find-by-phone-number")
            contentType(ContentType.Application.Json)
            // The lookup reuses the create-request body, setting only store ID and phone fields;
            // the remaining fields are left blank or null.
            setBody(CustomerCreateRequest(storeId, "", phoneCode, phoneNumber, null))
        }
        // Callers must handle null, which is returned whenever the response holds no customer.
        return response.customer
    }

}
