package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsRequest
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResponse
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

    /**
     * Find the device brands for the given device type
     * @param type the type of the device
     * @throws ServiceException.Http if unable to communicate with the server
     * @return the brands found
     */
    suspend fun findDeviceBrands(type: DeviceTypes): FindDeviceBrandsResponse {
        try { // Request with access token
            val response = httpClient.httpClient.post {
                url(serverConfig.baseCheckInUrl + "/devices/brands/get")
                contentType(ContentType.Application.Json)
                setBody(FindDeviceBrandsRequest(type))
            }
            return response.body()
        } catch (e: ServiceException.Http) {
            HttpWrapper.logger.w(e)

            // Only a 401 triggers a token refresh; any other status code falls through and the
            // original exception is rethrown.
            if (e.statusCode == HttpStatusCode.Unauthorized.value) {
                HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                // Sign in with refresh token
                val response = httpClient.authManager.signInWithRefreshToken()
                if (response is SignInResponse.Success) {
                    // The request is retried once with the same body. An exception thrown here
                    // escapes the method, so a second 401 is not refreshed again.
                    val retryResponse = httpClient.httpClient.post {
                        url(serverConfig.baseCheckInUrl + "/devices/brands/get")
                        contentType(ContentType.Application.Json)
                        setBody(FindDeviceBrandsRequest(type))
                    }
                    return retryResponse.body()
                }
            }

            // Reached when the status is not 401 or the refresh did not return Success. The
            // original HTTP error is rethrown.
            throw e
        }
    }

}
