package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.UpdateDiagnosticCreditResponse
import com.ralrovio.checkin.server.model.organization.UseDiagnosticCreditsRequest
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.body
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Sends the diagnostic credit update. When the server answers 401, signs in again
     * with the refresh token and retries once.
     */
    suspend fun useDiagnosticCredits(request: UseDiagnosticCreditsRequest): UpdateDiagnosticCreditResponse {
        return try {
            httpClient.httpClient.put("${serverConfig.baseCheckInUrl}/organizations/credits/update") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(throwable = e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                val newSignInResponse: SignInResponse = httpClient.authManager.signInWithRefreshToken()
                if (newSignInResponse is SignInResponse.Success) {
                    // The retry sits outside the try, so a second failure, even another 401, goes
                    // straight to the caller and no further refresh is attempted.
                    httpClient.httpClient.put("${serverConfig.baseCheckInUrl}/organizations/credits/update") {
                        contentType(ContentType.Application.Json)
                        setBody(request)
                    }.body()
                } else {
                    // A failed refresh rethrows the original 401 rather than reporting why sign-in
                    // failed.
                    throw e
                }
            } else {
                // Other HTTP errors are logged above and rethrown unchanged; exceptions other than
                // ServiceException.Http are not caught here.
                throw e
            }
        }
    }

}
