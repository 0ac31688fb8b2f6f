/*
 * Sends Ktor GET, POST, PUT, DELETE and multipart form requests, decoding each response body into
 * the caller's reified type. Every verb method runs its call inside wrapRequest, so a
 * ServiceException.Http with status 401 triggers one refresh-token sign-in through AuthManager and
 * then one retry of the same request.
 */
package com.ralrovio.checkin.client.wrapper

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.AuthManager
import com.ralrovio.checkin.client.service.SignInResponse
import com.ralrovio.logger.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData

class HttpWrapper(
    @PublishedApi internal val httpClient: HttpClient,
    @PublishedApi internal val authManager: AuthManager,
) {
    // Internal helper to wrap block with 401 retry logic
    @PublishedApi
    internal suspend inline fun <T> wrapRequest(block: () -> T): T =
        try {
            block()
        } catch (e: ServiceException.Http) {
            logger.w(e)
            // Any other status, such as 500, is rethrown unchanged; only 401 leads to a refresh
            // attempt.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            logger.d("Received 401, trying to sign in with refresh token")
            val result = authManager.signInWithRefreshToken()
            if (result is SignInResponse.Success) {
                // The retry sits outside the try, so a second 401 reaches the caller with no
                // further refresh.
                block()
            } else {
                // If the refresh fails, the caller gets the original 401 exception, not the
                // sign-in result.
                throw e
            }
        }

    /**
     * The reified T lets body() choose how to decode the response at each call site.
     */
    suspend inline fun <reified T> get(url: String): T = wrapRequest { httpClient.get(url).body() }

    suspend inline fun <reified T> get(block: HttpRequestBuilder.() -> Unit = {}): T =
        wrapRequest { httpClient.get(block).body() }

    suspend inline fun <reified T> post(block: HttpRequestBuilder.() -> Unit = {}): T =
        wrapRequest { httpClient.post(block).body() }

    suspend inline fun <reified T> submitFormWithBinaryData(
        url: String,
        formData: List<PartData>,
        block: HttpRequestBuilder.() -> Unit = {},
    ): T = wrapRequest { httpClient.submitFormWithBinaryData(url, formData, block).body() }

    suspend inline fun <reified T> put(block: HttpRequestBuilder.() -> Unit = {}): T =
        wrapRequest { httpClient.put(block).body() }

    suspend inline fun <reified T> delete(block: HttpRequestBuilder.() -> Unit = {}): T =
        wrapRequest { httpClient.delete(block).body() }

    companion object {
        @PublishedApi
        internal val logger = Logger(HttpWrapper::class.simpleName!!)
    }
}
