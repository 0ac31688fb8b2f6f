package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.VerifyUserInviteRequest
import com.ralrovio.checkin.server.model.user.VerifyUserInviteResponse
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    companion object {
        private val logger: Logger = Logger()
    }

    // Verifies a store user invitation; on a 401 it signs in again with the refresh token
    // and repeats the request once.
    suspend fun verifyUserInvite(storeId: Int, email: String): VerifyUserInviteResponse {
        return try {
            val response = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/users/verify-user-invitation") {
                contentType(ContentType.Application.Json)
                setBody(VerifyUserInviteRequest(email, storeId))
            }
            // body() decodes into VerifyUserInviteResponse, inferred from the return type.
            response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(ex = e)
            // Only a 401 triggers a refresh; other HTTP statuses are rethrown unchanged after
            // logging.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val signInResponse = httpClient.authManager.signInWithRefreshToken()
                // Any sign-in result other than Success rethrows the original 401, not a sign-in
                // error.
                when (signInResponse) {
                    is SignInResponse.Success -> {
                        // The retry sits outside the try, so a second failure, even another 401,
                        // reaches the caller instead of refreshing again.
                        val response = httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/users/verify-user-invitation") {
                            contentType(ContentType.Application.Json)
                            setBody(VerifyUserInviteRequest(email, storeId))
                        }
                        response.body()
                    }
                    else -> throw e
                }
            } else {
                throw e
            }
        }
    }
}
