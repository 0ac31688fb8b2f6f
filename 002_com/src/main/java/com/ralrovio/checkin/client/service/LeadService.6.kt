package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.leads.LeadStatuses
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.GetLeadsManagerRequest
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
     * Gets the leads with the given parameters.
     * @param organizationId The organization id.
     * @param search A search string to filter the leads.
     * @param leadStores A list of lead store ids to filter the leads.
     * @param statuses A list of lead statuses to filter the leads.
     * @param to The date to filter the leads to.
     * @param from The date to filter the leads from.
     * @param first The number of leads to return.
     * @param offset The offset to start returning leads from.
     * @return A list of [Lead] objects.
     * @throws ServiceException If the server returns an error.
     */
    suspend fun getLeadsManager(
        organizationId: Int,
        search: String,
        leadStores: List<Int>,
        statuses: List<LeadStatuses>,
        to: Instant,
        from: Instant,
        first: Int,
        offset: Int
    ): List<Lead> {
        // Arguments are positional in the request's own order, not this method's: organizationId
        // goes last, and to comes before from.
        val body = GetLeadsManagerRequest(
            search,
            leadStores,
            statuses,
            to,
            from,
            first,
            offset,
            organizationId
        )

        // Wrapped in a lambda so the same request, with the same body, can be sent again after the
        // refresh.
        val getLeads = suspend {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/leads/get/manager")
                contentType(ContentType.Application.Json)
                setBody(body)
            }.body<GetLeadsResponse>()
        }

        // On 401, sign in again with the refresh token and retry the request once.
        return try {
            getLeads.invoke().leads
        } catch (e: ServiceException.Http) {
            // Every HTTP error is logged, including those rethrown below without a retry.
            HttpWrapper.logger.w(null, e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                // The second attempt runs outside the try, so any failure here, including another
                // 401, propagates. The request is retried at most once.
                getLeads.invoke().leads
            } else {
                // If the refresh fails, the original 401 is rethrown.
                throw e
            }
        }
    }

}
