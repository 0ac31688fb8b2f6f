package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.LeadCustomerNotificationRequest
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// The lead customer notification call posts the lead id, retries once after a 401
// by signing in again with the refresh token, and reads the status code from the response.
class LeadService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    suspend fun notifyLeadCustomer(leadId: Int) {
        // A local function, so the retry builds a fresh request with the same URL and lead id.
        suspend fun getResponse() =
            httpClient.httpClient
                .post {
                    url("${serverConfig.baseCheckInUrl}/leads/notification/customer")
                    contentType(ContentType.Application.Json)
                    setBody(LeadCustomerNotificationRequest(leadId))
                }

        try {
            getResponse().body<HttpStatusCode>()
        } catch (e: ServiceException.Http) {
            // Logged even when rethrown below.
            HttpWrapper.logger.w(e)

            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse =
                    httpClient.authManager.signInWithRefreshToken()

                if (signInResponse is SignInResponse.Success) {
                    // The only retry; it sits outside the try, so a second 401 or other failure
                    // reaches the caller without another sign-in.
                    getResponse().body<HttpStatusCode>()
                } else {
                    // A failed refresh rethrows the original 401, not a sign-in error.
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
