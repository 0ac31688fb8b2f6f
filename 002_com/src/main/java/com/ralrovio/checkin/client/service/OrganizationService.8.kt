package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.DiagnosticCreditsRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // On a 401 the session is refreshed once and the request is sent again.
    suspend fun findDiagnosticCredits(request: DiagnosticCreditsRequest): Int =
        try {
            val response = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/credits")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            response.body<Int>()
        } catch (e: ServiceException.Http) {
            // Every HTTP failure is logged, including ones rethrown at once.
            HttpWrapper.logger.w(e)
            if (e.statusCode != HttpStatusCode.Unauthorized.value) throw e
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            if (signInResponse is SignInResponse.Success) {
                // The retry runs inside the catch block, so any failure here, including a second
                // 401, propagates to the caller without another refresh.
                val response = httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/organizations/credits")
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                response.body<Int>()
            } else {
                // The original 401 is rethrown, not the sign-in result, so callers see the same
                // error as an unrefreshed failure.
                throw e
            }
        }

}
