package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DiagnosticRequestCreditsInfo
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    // Requests extra diagnostic credits from the server. On a 401 answer it signs in
    // again with the refresh token and retries the request once.
    suspend fun requestDiagnosticCredits(
        userInfo: DiagnosticRequestCreditsInfo,
    ) {
        try {
            httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/diagnostic/credits/increase")
                contentType(ContentType.Application.Json)
                setBody(userInfo)
            }.body<Unit>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // Any status other than 401 is rethrown after logging; only 401 leads to refreshing
            // credentials.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // When the refresh sign-in fails, the original 401 exception is rethrown rather than
            // the sign-in result.
            return when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // This retry runs outside the try block, so a second failure, even another
                    // 401, reaches the caller instead of looping.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/diagnostic/credits/increase")
                        contentType(ContentType.Application.Json)
                        setBody(userInfo)
                    }.body<Unit>()
                }

                else -> throw e
            }
        }
    }

}
