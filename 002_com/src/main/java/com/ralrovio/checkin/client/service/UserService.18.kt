package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.user.UserPhoneNumberExistsResponse
import com.ralrovio.checkin.server.model.user.UserPhoneNumberRequest
import com.ralrovio.logger.Logger
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

// UserService includes the phone number existence check. It posts the
// country code and number, and when the server answers 401 it signs in again with the
// refresh token and retries the request once.
class UserService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

  companion object {
    private val logger: Logger = getLogger()
  }

  suspend fun phoneNumberExists(
      countryCode: String,
      phoneNumber: String
  ): UserPhoneNumberExistsResponse {
    val url = serverConfig.baseCheckInUrl + "/users/phone/exists"
    // Only ServiceException.Http is handled here. Other exceptions pass straight to the caller.
    try {
      val response =
          httpClient.httpClient.post {
            url(url)
            contentType(ContentType.Application.Json)
            setBody(UserPhoneNumberRequest(countryCode, phoneNumber))
          }
      return response.body()
    } catch (e: ServiceException.Http) {
      HttpWrapper.logger.w(e)
      // Only 401 triggers a refresh. Every other HTTP status is rethrown unchanged after logging.
      if (e.statusCode == HttpStatusCode.Unauthorized.value) {
        HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
        val response = httpClient.authManager.signInWithRefreshToken()
        if (response is SignInResponse.Success) {
          // This second attempt sits outside the try, so any failure here, including another 401,
          // reaches the caller without a further refresh.
          val response =
              httpClient.httpClient.post {
                url(url)
                contentType(ContentType.Application.Json)
                setBody(UserPhoneNumberRequest(countryCode, phoneNumber))
              }
          return response.body()
        } else {
          // When the refresh does not succeed, the original 401 exception is rethrown, not the
          // sign-in result.
          throw e
        }
      } else {
        throw e
      }
    }
  }

}
