package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.leads.LeadStatuses
import com.ralrovio.checkin.client.ServiceException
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

class LeadService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
	// Fetches leads; on a 401 it signs in again with the refresh token and retries once.
	suspend fun getLeads(
		storeId: Int,
		search: String,
		statuses: List<LeadStatuses>,
		to: Instant,
		from: Instant,
		first: Int,
		offset: Int,
	): List<Lead> {

		val response = try {
			httpClient.httpClient.post {
				url(serverConfig.baseCheckInUrl + "/leads/get")
				contentType(ContentType.Application.Json)
				// Arguments are positional, so their order must match GetLeadsRequest's
				// constructor, with to before from.
				setBody(GetLeadsRequest(storeId, search, statuses, to, from, first, offset))
			}.body<GetLeadsResponse>()
		} catch (e: ServiceException.Http) {
			// Logged before the status check, so rethrown failures are logged too.
			HttpWrapper.logger.w(e)

			// Only a 401 leads to a refresh; any other HTTP failure is rethrown unchanged.
			if (e.statusCode != HttpStatusCode.Unauthorized.value) {
				throw e
			}

			HttpWrapper.logger.d {
				"Received 401, trying to sign in with refresh token"
			}

			// Retry only when signing in again succeeded
			httpClient.authManager.signInWithRefreshToken() as? SignInResponse.Success
				?: throw e

			// Repeats the identical request once; if this fails too, the exception reaches the
			// caller with no further refresh.
			httpClient.httpClient.post {
				url(serverConfig.baseCheckInUrl + "/leads/get")
				contentType(ContentType.Application.Json)
				setBody(GetLeadsRequest(storeId, search, statuses, to, from, first, offset))
			}.body<GetLeadsResponse>()
		}

		return response.leads
	}

}
