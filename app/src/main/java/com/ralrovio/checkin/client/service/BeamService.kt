package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode
import kotlin.time.Duration.Companion.seconds

/**
 * Service responsible for handling Beam-specific authentication.
 *
 * @see HttpWrapper
 */
@Suppress("unused")
class BeamService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {

    /**
     * Authorizes with the Beam server using the provided store ID.
     *
     * On a 401 response the refresh token is used to sign in again and the request is retried once.
     *
     * @param storeId The unique identifier for the store.
     * @return The response body from the Beam server.
     * @throws ServiceException.Http if the request fails and cannot be recovered by a refresh sign-in.
     */
    suspend fun authorize(storeId: String): String =
        try {
            httpClient.httpClient.post {
                timeout {
                    // 30 seconds becomes 30000 ms, used for both the whole request and the socket
                    // timeout.
                    requestTimeoutMillis = 30.seconds.inWholeMilliseconds
                    socketTimeoutMillis = 30.seconds.inWholeMilliseconds
                }
                url("${serverConfig.coreServerUrl}/beam/auth")
                headers { append("store-id", storeId) }
            }.body<String>()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 can be recovered by refreshing the sign-in; every other status is
            // rethrown unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            // Any result other than Success rethrows the original 401 exception, not an error from
            // the sign-in attempt.
            when (httpClient.authManager.signInWithRefreshToken()) {
                is SignInResponse.Success -> {
                    // This retry runs inside the catch block, so a second failure, including
                    // another 401, propagates to the caller rather than being retried again.
                    httpClient.httpClient.post {
                        timeout {
                            requestTimeoutMillis = 30.seconds.inWholeMilliseconds
                            socketTimeoutMillis = 30.seconds.inWholeMilliseconds
                        }
                        url("${serverConfig.coreServerUrl}/beam/auth")
                        headers { append("store-id", storeId) }
                    }.body<String>()
                }

                else -> throw e
            }
        }
}
