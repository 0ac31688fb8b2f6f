package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.Customer
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerBulkInsertRequest
import com.ralrovio.checkin.server.model.customer.CustomerBulkInsertResponse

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
    // Posts the customers to the check-in server in one request. If the server answers
    // unauthorized, signs in again with the refresh token and posts once more.
    suspend fun customersBulkInsert(
        customers: List<Customer>,
        storeId: Int,
        validateEmail: Boolean,
    ): CustomerBulkInsertResponse {
        return try {
            // Only ServiceException.Http is caught below. Any other exception from this call or
            // from reading the body reaches the caller unchanged.
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/customers/insert/bulk")
                contentType(ContentType.Application.Json)
                setBody(CustomerBulkInsertRequest(storeId, customers, validateEmail))
            }

            // The body is read as CustomerBulkInsertResponse, the type inferred from the return
            // type.
            response.body()
        } catch (exception: ServiceException.Http) {
            // Every HTTP failure is logged, including the ones rethrown right after.
            HttpWrapper.logger.w(exception)
            if (exception.statusCode != HttpStatusCode.Unauthorized.value) {
                // if other then 401, abort
                throw exception
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val reSignIn = httpClient.authManager.signInWithRefreshToken()
            if (reSignIn !is SignInResponse.Success) {
                // the sign in failed, give up with the original error
                throw exception
            }

            // retry the request after the successful sign in
            val response = httpClient.httpClient.post {
                // Keep this URL and body identical to the first request. Nothing catches a failure
                // here, so a second 401 reaches the caller and the request is sent at most twice.
                url("${serverConfig.baseCheckInUrl}/customers/insert/bulk")
                contentType(ContentType.Application.Json)
                setBody(CustomerBulkInsertRequest(storeId, customers, validateEmail))
            }
            response.body()
        }
    }
}
