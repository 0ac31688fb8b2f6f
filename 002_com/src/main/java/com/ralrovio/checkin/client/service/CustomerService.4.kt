package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerCreateRequest

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /**
     * Posts the request as JSON; exceptions other than ServiceException.Http are not caught here.
     */
    suspend fun findByInfo(request: CustomerCreateRequest): Customer {
        return try {
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/customers/findByInfo")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including those rethrown below.
            HttpWrapper.logger.w(t = e)

            // Only a 401 leads to a token refresh; any other HTTP status is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // A failed refresh surfaces the original 401 exception rather than a refresh error.
            if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
                throw e
            }

            // Retry once with the refreshed session; failures here propagate.
            httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/customers/findByInfo")
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body()
        }
    }
}
