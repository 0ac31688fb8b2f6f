package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest
import com.ralrovio.checkin.server.model.customer.CustomerGetResponse
import com.ralrovio.logger.Logger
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
    // Creates a customer. When the server answers 401 it signs in again with the refresh token
    // and retries once.
    suspend fun create(request: CustomerCreateRequest): Customer {
        val response = try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/customers/create")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<CustomerGetResponse>()
        } catch (e: ServiceException.Http) {
            val logger = HttpWrapper.logger
            // Every HTTP failure, 401 or not, is logged at WARN when that level passes
            // Logger.minLogLevel.
            if (Logger.Level.WARN.ordinal >= Logger.minLogLevel.ordinal) {
                logger.log(Logger.Level.WARN, logger.tag, e, null)
            }
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                if (Logger.Level.DEBUG.ordinal >= Logger.minLogLevel.ordinal) {
                    logger.log(Logger.Level.DEBUG, logger.tag, null, "Received 401, trying to sign in with refresh token")
                }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // This retry runs inside the catch block, so if it fails too, the error goes
                    // straight to the caller and no second refresh is tried.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/customers/create")
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body<CustomerGetResponse>()
                } else {
                    // When the refresh does not succeed, the caller gets the original 401
                    // exception, not the sign-in result.
                    throw e
                }
            } else {
                // Status codes other than 401 are rethrown as they came.
                throw e
            }
        }
        return response.customer
    }
}
