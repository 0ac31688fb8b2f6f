package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.features.GetEnabledAppFeaturesResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class OrganizationService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
    // Posts the store's diagnostic permission; on a 401 it refreshes the sign-in and posts once more.
    suspend fun setStoreDiagnosticPermission(storeId: Int): GetEnabledAppFeaturesResponse {
        // Only ServiceException.Http is caught here. Any other exception from the post or from
        // reading the body goes straight to the caller.
        try {
            val response = httpClient.httpClient.post {
                url(
                    serverConfig.baseCheckInUrl +
                            "/features/permission/diagnostic/$storeId"
                )
            }
            return response.body()
        } catch (httpException: ServiceException.Http) {
            // Every HTTP failure is logged as a warning, including ones that are then rethrown
            // unchanged.
            HttpWrapper.logger.w(httpException)

            if (httpException.statusCode != HttpStatusCode.Unauthorized.value) {
                throw httpException // Rethrow - it's not 401
            }

            // Unauthorized, try to re-sign in and resend request
            HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

            // Sign in with refresh token
            if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                // This second post runs inside the catch block, so anything it throws escapes this
                // handler uncaught. At most one retry is ever made.
                val secondResponse = httpClient.httpClient.post {
                    url(
                        serverConfig.baseCheckInUrl +
                                "/features/permission/diagnostic/$storeId"
                    )
                }
                return secondResponse.body()
            }

            throw httpException // Sign in failed, rethrow the original 401 error
        }
    }
}
