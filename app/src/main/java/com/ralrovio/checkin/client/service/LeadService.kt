package com.ralrovio.checkin.client.service

import com.adcentral.client.model.checkin.Lead
import com.adcentral.client.model.core.Store
import com.adcentral.client.model.leads.LeadStatuses
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.leads.FindNearestStoresRequest
import com.ralrovio.checkin.server.model.leads.FindNearestStoresResponse
import com.ralrovio.checkin.server.model.leads.GetLeadResponse
import com.ralrovio.checkin.server.model.leads.GetLeadStoresRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsManagerRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsRequest
import com.ralrovio.checkin.server.model.leads.GetLeadsResponse
import com.ralrovio.checkin.server.model.leads.GetLeadsStoresResponse
import com.ralrovio.checkin.server.model.leads.LeadCustomerNotificationRequest
import com.ralrovio.checkin.server.model.leads.LeadStoreNotificationRequest
import com.ralrovio.checkin.server.model.leads.NearestStore
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.datetime.Instant


/**
 * Both dependencies are private vals, so callers cannot read or replace them.
 */
class LeadService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    /**
     * Sends the zip code and country unchanged, with no checks here, and returns the response's
     * store list as-is, so an empty list reaches callers rather than an error.
     */
    suspend fun findNearStore(zipCode: String, country: String): List<NearestStore> {
        // On a 401 the wrapper signs in again with the refresh token and repeats the request once.
        val response: FindNearestStoresResponse = httpClient.post<FindNearestStoresResponse> {
            url("${serverConfig.baseCheckInUrl}/leads/findNearestStores")
            // The JSON content type is what lets the request object below be serialized into the
            // body.
            contentType(ContentType.Application.Json)
            setBody(FindNearestStoresRequest(zipCode, country))
        }
        val res = response
        return res.stores
    }

    suspend fun getLead(id: Int): Lead {
        // On a 401 the wrapper refreshes the sign-in and repeats the request once.
        val res = httpClient.get<GetLeadResponse> {
            // The id goes into the path unchanged, so zero or negative ids are requested as given.
            url("${serverConfig.baseCheckInUrl}/leads/get/$id")
        }
        // Only the lead is returned; other response fields are dropped.
        return res.lead!!
    }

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

// The lead customer notification call posts the lead id, retries once after a 401
// by signing in again with the refresh token, and reads the status code from the response.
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
            getResponse().status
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
                    getResponse().status
                } else {
                    // A failed refresh rethrows the original 401, not a sign-in error.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    // The wrapper retries the request once after a refresh-token sign-in when the server answers 401.
    suspend fun notifyLeadStore(
        leadId: Int,
        storeId: Int,
    ) {
        httpClient.post<HttpStatusCode> {
            // Plain string concatenation, so baseCheckInUrl should not end with a slash or the
            // path gets a double slash.
            url(serverConfig.baseCheckInUrl + "/leads/notification/store")
            // Ktor serializes the request object in setBody according to this JSON content type.
            contentType(ContentType.Application.Json)
            setBody(LeadStoreNotificationRequest(storeId, leadId))
        }
    }

    /**
     * first and offset are sent unchanged; no range check happens here.
     */
    suspend fun getLeadStores(
        organizationId: Int,
        search: String,
        first: Int,
        offset: Int,
    ): List<Store> {
        val endpoint = "/leads/get/leadStores"
        // The wrapper retries once after a refresh-token sign-in when the server answers 401
        val response = httpClient.post<GetLeadsStoresResponse> {
            // The endpoint already starts with "/", so baseCheckInUrl must not end with one, or
            // the URL gets a double slash.
            url(serverConfig.baseCheckInUrl + endpoint)
            // Declares the body as JSON so content negotiation serializes GetLeadStoresRequest as
            // JSON.
            contentType(ContentType.Application.Json)
            setBody(
                GetLeadStoresRequest(
                    organizationId = organizationId,
                    search = search,
                    first = first,
                    offset = offset
                )
            )
        }
        return response.stores
    }
}
