package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneRequest
import com.ralrovio.checkin.server.model.user.UserTriggerPasswordPhoneResponse
import com.ralrovio.logger.Logger

import io.ktor.client.call.body
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

internal class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    companion object {
        private val logger = Logger("UserService")
    }

    /**
     * Method used to trigger the sending of the password phone code (for users who want to reset their password through their phone number).
     *
     * @exception ServiceException.Http in case of an error returned from the Check In backend.
     */
    suspend fun triggerPasswordPhoneCode(countryCode: String, phoneNumber: String): UserTriggerPasswordPhoneResponse {
        // Only ServiceException.Http is caught here; every other exception reaches the caller
        // directly.
        try {
            return httpClient.httpClient.preparePost {
                url("${serverConfig.getBaseCheckInUrl()}/users/phone/password/verify")
                contentType(ContentType.Application.Json)
                setBody(
                    UserTriggerPasswordPhoneRequest(
                        countryCode = countryCode,
                        phoneNumber = phoneNumber,
                    )
                )
            }.execute().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a session refresh; any other HTTP status is logged and rethrown
            // unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            // On 401, refresh the session and retry the request once
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            return when (signInResponse) {
                // When the refresh does not succeed, the caller receives the original 401
                // exception, not the sign-in result.
                !is SignInResponse.Success -> throw e
                else -> {
                    // This second request sits inside the catch block, so any failure it raises,
                    // including another 401, propagates to the caller without a further refresh.
                    httpClient.httpClient.preparePost {
                        url("${serverConfig.getBaseCheckInUrl()}/users/phone/password/verify")
                        contentType(ContentType.Application.Json)
                        setBody(
                            UserTriggerPasswordPhoneRequest(
                                countryCode = countryCode,
                                phoneNumber = phoneNumber,
                            )
                        )
                    }.execute().body()
                }
            }
        }
    }

}
