package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceBrandsByNameRequest
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResponse
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Finds device brands by a list of brand names.
     * On a 401 answer it signs in again with the refresh token and retries once.
     *
     * @param brandsName A list of brand names to search for.
     * @return A [FindDeviceBrandsResponse] for the given brand names.
     * @throws ServiceException.Http on failure.
     */
    suspend fun findDeviceBrandsByName(
        brandsName: List<String>
    ): FindDeviceBrandsResponse {
        return try {
            sendBrandsRequest(brandsName)
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including those rethrown without a retry.
            HttpWrapper.logger.w(e)

            // Only 401 leads to a refresh sign-in. Any other status is rethrown unchanged.
            if(e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val authManager = httpClient.authManager
            val result = authManager.signInWithRefreshToken()
            if(result is SignInResponse.Success) {
                // A failure in this second attempt is not caught here, so it propagates to the
                // caller and the retry happens at most once.
                sendBrandsRequest(brandsName)
            } else {
                // If the refresh sign-in does not succeed, the original 401 exception is rethrown.
                throw e
            }
        }
    }

    /** Send a find device brands by brand names request to server */
    private suspend fun sendBrandsRequest(brandsName: List<String>): FindDeviceBrandsResponse {
        return HttpStatement(
            builder = HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url("${serverConfig.baseCheckInUrl}/devices/brandsByName")
                contentType(ContentType.Application.Json)
                // The body is sent as JSON, matching the content type set above.
                setBody(DeviceBrandsByNameRequest(brandsName))
            },
            client = httpClient.httpClient
        ).execute().body<FindDeviceBrandsResponse>()
    }
}
