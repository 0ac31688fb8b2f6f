package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.diagnostic.DeviceBatchTest
import com.ralrovio.checkin.server.model.diagnostic.FindDeviceBatchTestResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.HttpStatusCode

class DiagnosticService internal constructor(private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig) {
  // Fetches one device batch test by id; on a 401 it signs in again with the
  // refresh token and retries once.
  suspend fun findBatchTestById(id: Int): DeviceBatchTest? {
    suspend fun doRequest(): FindDeviceBatchTestResponse = httpClient.httpClient.get {
      url("${serverConfig.baseCheckInUrl}/diagnostic/batches/test/$id")
    }.body()

    val response = try {
      doRequest()
    } catch (e: ServiceException.Http) {
      HttpWrapper.logger.w(e)
      if (e.statusCode == HttpStatusCode.Unauthorized.value) {
        // Try to sign in with refresh token
        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
        // If the refresh sign-in fails, the original 401 exception is rethrown rather than any
        // sign-in error.
        if (httpClient.authManager.signInWithRefreshToken() !is SignInResponse.Success) {
          throw e
        }
        // The retry sits outside the try, so a second failure, even another 401, reaches the
        // caller with no further retry.
        doRequest()
      } else {
        throw e
      }
    }

    return response.deviceBatchTest
  }
}
