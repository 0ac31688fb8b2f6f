package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.manager.SignInResponse
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTest
import com.ralrovio.checkin.server.model.device.FindDeviceTestResponse
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
  private val httpClient: HttpWrapper,
  private val serverConfig: ServerConfig
) {

  // Posts the device test; on a 401 it signs in again with the refresh token and retries once.
  suspend fun updateDeviceTest(deviceTest: DeviceTest): DeviceTest {
    val response = try {
      postDeviceTest(deviceTest)
    } catch (exception: ServiceException.Http) {
      // Logs every HTTP failure, including rethrown ones.
      HttpWrapper.logger.w(exception)
      // Only a 401 leads to a refresh. Any other HTTP status is rethrown unchanged.
      if (exception.statusCode != HttpStatusCode.Unauthorized.value) throw exception

      HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
      if (
        httpClient.authManager.signInWithRefreshToken() is SignInResponse.Success
      ) {
        // This retry sits outside the try, so a second failure, even another 401, propagates
        // without another sign-in.
        postDeviceTest(deviceTest)
      } else {
        // A failed refresh surfaces the original 401, not the sign-in result.
        throw exception
      }
    }
    return response.deviceTest
  }

  private suspend fun postDeviceTest(deviceTest: DeviceTest): FindDeviceTestResponse =
    httpClient
      .httpClient
      .post {
        url("${serverConfig.baseCheckInUrl}/devices/tests/update")
        contentType(ContentType.Application.Json)
        setBody(deviceTest)
      }
      .body()
}
