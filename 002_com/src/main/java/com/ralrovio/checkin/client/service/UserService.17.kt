package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserPhoneNumberRequest
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Holds the phone number registration check: it posts the number to the server and,
 * when the server answers 401, signs in again with the refresh token and retries.
 */
class UserService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    suspend fun userPhoneNumberRegistered(countryCode: String, phoneNumber: String): Boolean {
        // Kept as a local function so the retry sends a freshly built request with the same URL,
        // JSON body and arguments.
        suspend fun postRequest() = httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/users/phoneNumber/registered")
            contentType(ContentType.Application.Json)
            setBody(UserPhoneNumberRequest(countryCode, phoneNumber))
        }

        return try {
            postRequest().body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // When refresh sign-in fails, the original 401 exception is rethrown.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // Only one retry is made, and it sits outside the try, so a second failure
                    // propagates to the caller.
                    postRequest().body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    companion object {
        private val logger = Logger("UserService")
    }
}
