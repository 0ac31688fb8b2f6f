package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.UpdatePageRequest
import io.ktor.client.call.body
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Sends the social media store page update and retries it once after a sign-in on a 401.
    suspend fun updateSocialMediaConfigStorePage(storeId: Int, pageId: String) {
        try {
            httpClient.httpClient.preparePost {
                url("${serverConfig.baseCheckInUrl}/social-media/stores/pages")
                contentType(ContentType.Application.Json)
                setBody(UpdatePageRequest(storeId, pageId))
            }.execute().body<Unit>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged here, even a 401 whose retry later succeeds.
            HttpWrapper.logger.w(exception = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()

                // Any sign-in result other than Success rethrows the original 401, so callers see
                // the HTTP error rather than the sign-in outcome.
                if (signInResponse is SignInResponse.Success) {
                    // The retry sits outside the try, so a second failure, even another 401, goes
                    // to the caller with no further sign-in.
                    httpClient.httpClient.preparePost {
                        url("${serverConfig.baseCheckInUrl}/social-media/stores/pages")
                        contentType(ContentType.Application.Json)
                        setBody(UpdatePageRequest(storeId, pageId))
                    }.execute().body<Unit>()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }
}
