package com.ralrovio.checkin.client.service

import com.adcentral.client.model.core.User
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.GetStoreTeamMembers
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    companion object {
        private lateinit var logger: Logger
    }

    // Posts the store team member lookup and retries once after a refresh-token
    // sign-in when the server answers 401.
    suspend fun getStoreTeamMembers(
        storeId: Int,
        organizationId: Int
    ): List<User> {
        return try {

            val getStoreTeamMembersResponse: HttpResponse = httpClient.httpClient.post {
                url("${serverConfig.baseCheckInUrl}/users/get/team-members")
                contentType(ContentType.Application.Json)
                setBody(GetStoreTeamMembers(storeId, organizationId))
            }

            getStoreTeamMembersResponse.body<List<User>>()

        } catch (e: ServiceException.Http) {

            // Every caught HTTP error is logged here, before the status check, including the ones
            // rethrown below.
            HttpWrapper.logger.w(e)

            // Only a 401 leads to a refresh-token sign-in. Any other status goes back to the
            // caller unchanged.
            if (e.statusCode != HttpStatusCode.Unauthorized.value) {
                throw e
            }

            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

            val signInResponse = httpClient.authManager.signInWithRefreshToken()

            if (signInResponse is SignInResponse.Success) {

                // This retry is outside the try, so a second 401 or any other failure goes
                // straight to the caller and sign-in is tried only once. Its URL and body must
                // match the first request.
                val getStoreTeamMembersResponse: HttpResponse = httpClient.httpClient.post {
                    url("${serverConfig.baseCheckInUrl}/users/get/team-members")
                    contentType(ContentType.Application.Json)
                    setBody(GetStoreTeamMembers(storeId, organizationId))
                }

                getStoreTeamMembersResponse.body<List<User>>()

            } else {
                // A failed refresh rethrows the original 401, not a sign-in error.
                throw e
            }

        }
    }

}
