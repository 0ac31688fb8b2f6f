/*
 * Creates, deletes and looks up installs on the check-in server by sending JSON requests through
 * the client held by the HttpWrapper, with URLs built from the ServerConfig base check-in URL.
 * Each of the three methods follows the same pattern: send the request once, and if it throws
 * ServiceException.Http, log it. On a 401 status, the method asks the wrapper's authManager to
 * sign in with the refresh token and repeats the identical request a single time. Any other
 * status, or a failed sign-in, rethrows the original exception.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.install.Install
import com.ralrovio.checkin.server.model.install.InstallCreateRequest
import com.ralrovio.checkin.server.model.install.InstallCreateResponse
import com.ralrovio.checkin.server.model.install.InstallDeleteRequest
import com.ralrovio.checkin.server.model.install.InstallDeleteResponse
import com.ralrovio.checkin.server.model.install.InstallFindByIdRequest
import com.ralrovio.checkin.server.model.install.InstallFindByIdResponse

import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class InstallService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    /**
     * Posts an InstallCreateRequest built from storeId and name to "/installs/create" and decodes
     * the reply as InstallCreateResponse, whether it comes from the first attempt or the retry.
     */
    suspend fun create(storeId: Int, name: String): InstallCreateResponse {
        val client = httpClient.httpClient
        return try {
            val response: HttpResponse = client.post(serverConfig.baseCheckInUrl + "/installs/create") {
                contentType(ContentType.Application.Json)
                setBody(InstallCreateRequest(storeId, name))
            }
            response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            // Only a 401 leads to a token refresh; every other HTTP status is rethrown to the
            // caller unchanged, after the warning log above.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val loginResponse = httpClient.authManager.signInWithRefreshToken()
                // When the refresh does not return SignInResponse.Success, the original 401
                // exception is rethrown, not the sign-in result. An exception thrown by the retry
                // is outside this catch, so a second 401 goes straight to the caller with no
                // further attempt.
                if (loginResponse is SignInResponse.Success) {
                    // Retry once with the refreshed session
                    val response: HttpResponse = client.post(serverConfig.baseCheckInUrl + "/installs/create") {
                        contentType(ContentType.Application.Json)
                        setBody(InstallCreateRequest(storeId, name))
                    }

                    response.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Sends a DELETE with a JSON InstallDeleteRequest body to "/installs" and returns Unit.
     */
    suspend fun delete(installId: String) {
        val client = httpClient.httpClient
        try {
            val response: HttpResponse = client.delete(serverConfig.baseCheckInUrl + "/installs") {
                contentType(ContentType.Application.Json)
                setBody(InstallDeleteRequest(installId))
            }

            // The decoded InstallDeleteResponse is never read, so the reply body only has to
            // deserialize for the call to complete.
            val responseAb: InstallDeleteResponse = response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val loginResponse = httpClient.authManager.signInWithRefreshToken()
                if (loginResponse is SignInResponse.Success) {
                    // Retry once with the refreshed session
                    val response: HttpResponse = client.delete(serverConfig.baseCheckInUrl + "/installs") {
                        contentType(ContentType.Application.Json)
                        setBody(InstallDeleteRequest(installId))
                    }

                    val responseAb: InstallDeleteResponse = response.body()
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

    /**
     * Sends a GET with a JSON InstallFindByIdRequest body to "/installs/findById" and returns the
     * install held in the response.
     */
    suspend fun find(installId: String): Install {
        val client = httpClient.httpClient

        return try {
            val response: HttpResponse = client.get(serverConfig.baseCheckInUrl + "/installs/findById") {
                contentType(ContentType.Application.Json)
                setBody(InstallFindByIdRequest(installId))
            }

            // If the response's install is null, the !! throws NullPointerException. That is not a
            // ServiceException.Http, so it skips the refresh-and-retry branch and reaches the
            // caller.
            response.body<InstallFindByIdResponse>().install!!
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                val loginResponse = httpClient.authManager.signInWithRefreshToken()
                if (loginResponse is SignInResponse.Success) {
                    // Retry once with the refreshed session
                    val response: HttpResponse = client.get(serverConfig.baseCheckInUrl + "/installs/findById") {
                        contentType(ContentType.Application.Json)
                        setBody(InstallFindByIdRequest(installId))
                    }

                    // The same !! applies to the retried response, so a null install still fails
                    // after a successful refresh.
                    return response.body<InstallFindByIdResponse>().install!!
                } else {
                    throw e
                }
            } else {
                throw e
            }
        }
    }

}
