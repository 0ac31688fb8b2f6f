package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.leads.LeadStatuses
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.GetLeadsRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.datetime.Instant

class LeadService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * 	Get leads from custom repair store client query
     */
    suspend fun getLeadsRepairStore(repairStoreId: Int, search: String, statuses: List<LeadStatuses>, to: Instant, from: Instant, first: Int, offset: Int): List<Lead> {
        // Kept as a local function so the retry sends the same request, built from the same
        // arguments.
        suspend fun get(): GetLeadsResponse {
            return httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/leads/get/repairStore")
                contentType(ContentType.Application.Json)
                setBody(GetLeadsRequest(repairStoreId, search, statuses, to, from, first, offset))
            }.body()
        }
        // At most one retry: a failure after a successful refresh propagates as is, and a failed
        // refresh rethrows the original 401 error.
        return try {
            get().leads
        } catch (e: ServiceException.Http) {
            // Unauthorized - Try and sign in with refresh token
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Try and sign in
                when(httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> get().leads
                    else -> throw e
                }
            } else {
                // Other HTTP errors are not retried and reach the caller unchanged.
                throw e
            }
        }
    }
}
