package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.GetStoresStoreReviewsRequest
import com.adcentral.client.model.review.StoreStoreReviewFilters
import com.adcentral.client.model.review.StoreStoreReviewInfo
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
        private val httpClient: HttpWrapper,
        private val serverConfig: ServerConfig,
) {

    /**
     * Only ServiceException.Http is handled here; other exceptions reach the caller unchanged.
     */
    suspend fun getStoresStoreReview(filters: StoreStoreReviewFilters): StoreStoreReviewInfo {
        return try {
            httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/reviews/stores") {
                contentType(ContentType.Application.Json)
                setBody(GetStoresStoreReviewsRequest(filters = filters))
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // On 401, refresh the session once and repeat the request; other failures are rethrown
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                if (signInResponse is SignInResponse.Success) {
                    // This repeat is outside the try, so any failure here, even a second 401,
                    // reaches the caller without another refresh.
                    httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/reviews/stores") {
                        contentType(ContentType.Application.Json)
                        setBody(GetStoresStoreReviewsRequest(filters = filters))
                    }.body()
                } else {
                    // If the refresh fails, the caller gets the original 401 exception, not the
                    // sign-in result.
                    throw e
                }
            } else {
                throw e
            }
        }
    }

}
