package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerSearchRequest
import com.ralrovio.checkin.server.model.customer.CustomerSearchResponse

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Get customers by store ID
    suspend fun getCustomersByStoreId(storeId: Int, offset: Int, limit: Int): CustomerSearchResponse {
        // Search criteria travel in a POST body, so the paging values and store ID never appear in
        // the URL.
        val res: CustomerSearchResponse = httpClient.post {
            url("${serverConfig.baseCheckInUrl}/customers/searchByStore")
            contentType(ContentType.Application.Json)
            // Offset and limit pass through unchecked, so any bounds on them are left to the
            // server.
            setBody(CustomerSearchRequest(offset, limit, storeId, ""))
        }
        return res
    }
}
