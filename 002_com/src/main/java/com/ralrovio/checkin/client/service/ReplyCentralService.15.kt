package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.review.CsvUser
import com.ralrovio.checkin.server.model.review.VerifyCsvUsersRequest
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class ReplyCentralService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
    // Uploads the CSV rows of a store; on a 401 it signs in again with the
    // refresh token and retries the request once.
    suspend fun uploadCustomersCsv(storeId: Int, rowsData: List<CsvUser.NewCsvUser>): List<CsvUser.RegisteredCsvUser> {
        // Only ServiceException.Http is handled below; any other failure, including a failed body
        // decode, propagates to the caller untouched.
        try {
            return httpClient.httpClient
                .preparePost {
                    url(serverConfig.baseCheckInUrl + "/reviews/upload-users")
                    contentType(ContentType.Application.Json)
                    setBody(
                        VerifyCsvUsersRequest(
                            storeId = storeId,
                            rowsData = rowsData
                        )
                    )
                }
                .execute()
                .body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> {
                        // This retry runs outside the try, so a second 401 or any other error from
                        // it propagates instead of triggering another refresh.
                        return httpClient.httpClient
                            .preparePost {
                                // Keep this request identical to the first one, so the retry sends
                                // the same store and rows.
                                url(serverConfig.baseCheckInUrl + "/reviews/upload-users")
                                contentType(ContentType.Application.Json)
                                setBody(
                                    VerifyCsvUsersRequest(
                                        storeId = storeId,
                                        rowsData = rowsData
                                    )
                                )
                            }
                            .execute()
                            .body()
                    }
                    else -> {
                        // If the refresh fails, the caller gets the original 401 exception, not
                        // the refresh error.
                        throw e
                    }
                }
            } else {
                throw e
            }
        }
    }

}
