package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.replycentral.AccountConnectionRequest
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    /**
     * Posts the account details to link a Google account; on a 401 it refreshes the
     * sign-in and posts once more.
     */
    suspend fun requestGoogleAccountConnection(
        accountName: String,
        accountEmail: String,
        accountPhoneNumber: String,
        storeId: Int,
        userId: String
    ) {
        try {
            // Only ServiceException.Http is caught below; other exceptions skip the refresh.
            httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/replycentral/account-connection") {
                contentType(ContentType.Application.Json)
                setBody(
                    AccountConnectionRequest(
                        accountName = accountName,
                        accountEmail = accountEmail,
                        accountPhoneNumber = accountPhoneNumber,
                        userId = userId,
                        storeId = storeId
                    )
                )
            }.body<Unit>()
        } catch (exception: ServiceException.Http) {
            // Logged before the status check, so every HTTP failure is logged, retried or not.
            HttpWrapper.logger.w(exception)

            if (exception.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // Any result other than Success rethrows the original 401, not the refresh
                // failure.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // The retry sits outside the try, so a second failure, including another
                        // 401, reaches the caller rather than triggering another refresh.
                        httpClient.httpClient.post("${serverConfig.baseCheckInUrl}/replycentral/account-connection") {
                            contentType(ContentType.Application.Json)
                            setBody(
                                AccountConnectionRequest(
                                    accountName = accountName,
                                    accountEmail = accountEmail,
                                    accountPhoneNumber = accountPhoneNumber,
                                    userId = userId,
                                    storeId = storeId
                                )
                            )
                        }.body<Unit>()
                    }
                    else -> throw exception
                }
            } else {
                // Only a 401 earns a retry; other statuses are rethrown unchanged.
                throw exception
            }
        }
    }
}
