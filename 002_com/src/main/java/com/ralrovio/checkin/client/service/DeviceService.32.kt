package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindModelsRequest
import com.ralrovio.checkin.server.model.device.FindModelsResponse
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
    // Posts the device model search; when the server answers 401 it signs in with the
    // refresh token and sends the request once more.
    suspend fun getDeviceModels(
        storeId: Int,
        query: String,
        deviceType: List<DeviceTypes>?,
        brands: List<String>?,
        limit: Int,
        offset: Int
    ): FindModelsResponse {
        // Kept as a local function so the retry builds and sends a new request instead of reusing
        // the first one.
        suspend fun execute() = httpClient.httpClient.post {
            url("${serverConfig.baseCheckInUrl}/devices/models/get/search")
            contentType(ContentType.Application.Json)
            // Arguments are positional, and offset and limit are both Int, so swapping them would
            // still compile.
            setBody(FindModelsRequest(offset, limit, query, deviceType, brands, storeId))
        }.body<FindModelsResponse>()

        return try {
            execute()
        } catch (ex: ServiceException.Http) {
            HttpWrapper.logger.w(ex)

            // Only a 401 leads to a refresh; other HTTP errors are rethrown after logging, and
            // non-HTTP exceptions are never caught here.
            if (ex.statusCode != HttpStatusCode.Unauthorized.value) {
                throw ex
            }

            // user was unauthorized, sign in again with the refresh token
            HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
            val signInResponse = httpClient.authManager.signInWithRefreshToken()
            // The retry runs outside the try, so a second failure, including another 401, reaches
            // the caller unhandled.
            if (signInResponse is SignInResponse.Success) {
                // signed in successfully, try again
                execute()
            } else {
                // A failed refresh rethrows the original 401.
                throw ex
            }
        }
    }
}
