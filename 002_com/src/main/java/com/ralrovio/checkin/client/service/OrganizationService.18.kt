package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.SmsTestRequest
import com.adcentral.client.model.core.SmsTestResponse
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    // Posts a test SMS request. When the server answers 401, signs in with the refresh token
    // and retries once.
    suspend fun testSMS(request: SmsTestRequest): SmsTestResponse =
        try {
            send(request)
        } catch (e: ServiceException.Http) {
            // Logged before the status check, so 401s that the retry recovers are logged too.
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // The retry runs inside the catch block, so a second 401 reaches the caller
                    // without another refresh attempt.
                    return send(request)
                }
            }
            // Other errors and failed refreshes rethrow the original exception.
            throw e
        }

    private suspend fun send(request: SmsTestRequest): SmsTestResponse =
        httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/stores/test-sms") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
