package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.organization.CreateStoreRequest
import com.ralrovio.checkin.server.model.organization.CreateStoreResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

/**
 * Store creation call. It sends the request, and when the server answers 401
 * it tries to refresh the sign-in once and resend.
 */
class OrganizationService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    /**
     * Only ServiceException.Http is handled here; any other exception from the post or from
     * reading the body reaches the caller unchanged.
     */
    suspend fun createStore(req: CreateStoreRequest): CreateStoreResponse {
        return try {
            val res = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/organizations/stores/create")
                contentType(ContentType.Application.Json)
                setBody(req)
            }
            res.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // If the refresh does not return Success, the original 401 error is rethrown
                // rather than the refresh failure.
                if (httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success) {
                    // This resend runs outside the try, so a second 401 goes to the caller without
                    // another refresh.
                    httpClient.httpClient.post {
                        url("${serverConfig.baseCheckInUrl}/organizations/stores/create")
                        contentType(ContentType.Application.Json)
                        setBody(req)
                    }.body()
                } else {
                    throw e
                }
            } else {
                // Errors other than 401 are rethrown as they came.
                throw e
            }
        }
    }
}
