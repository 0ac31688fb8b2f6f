package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.customer.CustomerCountResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

// The customer-count lookup retries once after refreshing the sign-in
// when the server answers with an unauthorized status.
internal class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    suspend fun countStoreCustomers(storeId: Int): Int {
        try {
            return httpClient.httpClient.get { url("${serverConfig.baseCheckInUrl}/customers/count/$storeId") }.body<CustomerCountResponse>().totalCustomers
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(t = e)
            // Any status other than 401 is rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            httpClient.authManager.signInWithRefreshToken().also {
                // If the refresh fails, the caller gets the original HTTP error, not the sign-in
                // result.
                if (it !is SignInResponse.Success) {
                    throw e
                }
            }

            // This call sits in the catch block, so a second 401 propagates to the caller instead
            // of triggering another refresh.
            return httpClient.httpClient.get { url("${serverConfig.baseCheckInUrl}/customers/count/$storeId") }.body<CustomerCountResponse>().totalCustomers
        }
    }
}
