package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerSearchRequest
import com.ralrovio.checkin.server.model.customer.CustomerSearchResponse

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// Search call to the customer endpoint. It posts the search request, reads the response body,
// and on a 401 signs in with the refresh token and tries the request once more.
class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun search(
        storeId: Int,
        query: String,
        offset: Int,
        limit: Int
    ): CustomerSearchResponse =
        try {
            performSearch(storeId, query, offset, limit)
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(cause = e)

            // Only a 401 can be fixed by refreshing the session; every other HTTP error goes back
            // to the caller unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // The retry sits outside the try, so a second 401 goes straight to the caller rather
            // than looping; a failed refresh rethrows the original 401.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> performSearch(storeId, query, offset, limit)
                else -> throw e
            }
        }

    private suspend fun performSearch(
        storeId: Int,
        query: String,
        offset: Int,
        limit: Int
    ): CustomerSearchResponse =
        httpClient.httpClient
            .post {
                url("${serverConfig.baseCheckInUrl}/customers/search")
                contentType(ContentType.Application.Json)
                // The request takes offset and limit first, unlike this method's parameter order.
                setBody(CustomerSearchRequest(offset, limit, storeId, query))
            }
            .body<CustomerSearchResponse>()
}
