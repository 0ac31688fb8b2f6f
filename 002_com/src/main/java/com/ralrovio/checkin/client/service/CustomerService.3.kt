package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Sends the createOrUpdate request, retrying once after signing in again
     * with the refresh token when the server answers 401.
     */
    suspend fun createOrUpdate(request: CustomerCreateRequest): Customer? {
        // Only ServiceException.Http is caught here; every other exception reaches the caller
        // unchanged.
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/customers/createOrUpdate")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<CustomerGetResponse>()
            return response.customer
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                // Any sign-in result other than Success rethrows the original 401, not the sign-in
                // outcome.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry sits outside the try block, so a second 401 or any other failure
                    // goes straight to the caller with no further refresh, which keeps this from
                    // looping.
                    val response = httpClient.httpClient.post {
                        // This must match the first request's URL and body.
                        url("${serverConfig.baseCheckInUrl}/customers/createOrUpdate")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<CustomerGetResponse>()
                    return response.customer
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
