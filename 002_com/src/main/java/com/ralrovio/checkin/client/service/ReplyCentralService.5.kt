package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.GetAnyReviewStoreInfoRequest
import com.adcentral.client.model.review.ReviewStoreInfo
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// getReviewStoreInfo posts a store id to the review info endpoint, retries
// after a refresh-token sign-in on 401, and returns the parsed review store info.
class ReplyCentralService (
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    suspend fun getReviewStoreInfo(storeId: Int): ReviewStoreInfo {

        // Local function, so the retry sends an identical request a second time.
        suspend fun post(client: HttpClient): HttpResponse {
            return client.post {
                url(serverConfig.baseCheckInUrl + "/stores/reviews/info")

                contentType(ContentType.Application.Json)
                setBody(GetAnyReviewStoreInfoRequest(storeId))
            }
        }

        // Only ServiceException.Http is handled; other failures propagate directly.
        return try {
            post(httpClient.httpClient).body<ReviewStoreInfo>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Any status other than 401 is rethrown unchanged after logging.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Only one sign-in is attempted; if the retried request fails, its exception
            // propagates without another refresh.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // Retry request after refreshing token
                    post(httpClient.httpClient).body<ReviewStoreInfo>()
                }
                else -> {
                    // A failed sign-in surfaces the original 401, not the sign-in result.
                    throw e
                }
            }
        }
    }
}
