package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestRequest
import com.ralrovio.checkin.server.model.diagnostic.CreateBatchTestResponse
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {

    // Creates a batch test on the server, retrying once after a refresh-token sign-in
    // when the server answers with an unauthorized status.
    suspend fun createBatchTest(
        req: CreateBatchTestRequest
    ): DeviceBatchTest {
        // Wrapped in a suspend lambda so the same request can be sent again after signing in.
        val doReq = suspend {
            httpClient.httpClient
                .put {
                    url("${serverConfig.baseCheckInUrl}/diagnostic/batches/tests")
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
                .body<CreateBatchTestResponse>()
        }

        val resp = try {
            doReq()
        } catch (exc: ServiceException.Http) {
            // Logged before branching, so every HTTP failure is recorded, including rethrown ones.
            HttpWrapper.logger.w(exc)

            if (exc.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d { "Received 401, trying to sign in with refresh token" }

                // Only one retry: if the second call fails, that error propagates uncaught. When
                // the refresh sign-in does not succeed, the original 401 exception is rethrown
                // instead.
                when (httpClient.authManager.signInWithRefreshToken()) {
                    is SignInResponse.Success -> doReq()
                    else -> throw exc
                }
            } else {
                throw exc
            }
        }

        return resp.deviceTest
    }

}
