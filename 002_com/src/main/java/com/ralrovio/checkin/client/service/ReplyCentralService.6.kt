package com.ralrovio.checkin.client.service

import com.adcentral.client.model.review.ReviewStoreConfig
import com.adcentral.client.model.review.UpdateReviewConfigStoreRequest
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    // Pushes the review store configuration to the server; when the server
    // answers 401, signs in again with the refresh token and retries the update.
    suspend fun updateAnyConfigStore(config: ReviewStoreConfig) {


        val baseUrl = serverConfig.baseCheckInUrl
        val url = "$baseUrl/stores/reviews/config"

            // Only ServiceException.Http is caught, so other exceptions propagate directly.
            try {

                val setReviewConfigRequest = UpdateReviewConfigStoreRequest(config)
                httpClient.httpClient.put(url) {
                    contentType(ContentType.Application.Json)
                    setBody(setReviewConfigRequest)
                }.body<Unit>()


            } catch (e: ServiceException.Http) {
                HttpWrapper.logger.w(e)
                if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                    HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                    // Only a 401 leads to this refresh, which must finish before the single retry.
                    val loginResponse = httpClient.authManager.signInWithRefreshToken()
                    if (loginResponse is SignInResponse.Success) {
                        // The retry is attempted once; a failure here is not caught and goes
                        // straight to the caller.
                        httpClient.httpClient.put(url) {
                            contentType(ContentType.Application.Json)
                            setBody(
                                UpdateReviewConfigStoreRequest(config)
                            )
                        }
                            .body<Unit>()

                    } else {
                        // If the refresh sign-in does not succeed, the original 401 is rethrown,
                        // not the sign-in result.
                        throw e
                    }
                } else {
                    // Any status other than 401 is rethrown unchanged after logging.
                    throw e
                }
            }

    }

}
