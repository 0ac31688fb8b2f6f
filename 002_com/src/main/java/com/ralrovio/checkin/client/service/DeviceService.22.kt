package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CountCheckInTestsRequest
import com.ralrovio.checkin.server.model.device.CountCheckInTestsResponse
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

public class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
    /** Throws [ServiceException.Http] */
    public suspend fun countTestsByCheckInId(
        checkInId: String,
    ): Int {
        val response: CountCheckInTestsResponse = try {
            val response = httpClient.httpClient.request {
                url("${serverConfig.baseCheckInUrl}/devices/tests/countTestsByCheckInId")
                contentType(ContentType.Application.Json)
                setBody(
                    CountCheckInTestsRequest(
                        checkInId = checkInId,
                    )
                )
                method = HttpMethod.Post
            }
            // The body type comes from the declared response type. Only ServiceException.Http is
            // caught here, so decoding errors propagate.
            response.body()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)

            // Only a 401 triggers a refresh; every other HTTP status is logged and rethrown
            // unchanged.
            if (ex.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")

                // One retry after a successful refresh-token sign-in; the retry's own errors propagate.
                val refreshResponse = httpClient.authManager.signInWithRefreshToken()
                // A failed refresh rethrows the original 401 exception, so callers see the
                // unauthorized error rather than the refresh result.
                if (refreshResponse is SignInResponse.Success) {
                    // This rebuilds the first request field for field, so any change to the URL or
                    // body must be made in both places.
                    val response = httpClient.httpClient.request {
                        url("${serverConfig.baseCheckInUrl}/devices/tests/countTestsByCheckInId")
                        contentType(ContentType.Application.Json)
                        setBody(
                            CountCheckInTestsRequest(
                                checkInId = checkInId,
                            )
                        )
                        method = HttpMethod.Post
                    }
                    response.body()
                } else throw ex
            } else throw ex
        }

        return response.totalTests
    }
}
