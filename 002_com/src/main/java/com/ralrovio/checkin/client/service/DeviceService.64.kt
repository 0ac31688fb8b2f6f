package com.ralrovio.checkin.client.service

import com.adcentral.client.model.device.DeviceModel
import com.adcentral.client.model.tradein.TradeinModes
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.DeviceModelsPricingRequest
import com.ralrovio.checkin.server.model.device.DeviceModelsPricingResponse
import com.ralrovio.logger.d
import com.ralrovio.logger.w
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {

    suspend fun getSmartphoneDeviceModels(
        query: String,
        offset: Int,
        limit: Int,
        countryCode: String,
        organizationId: Int,
        testType: TradeinModes
    ): List<DeviceModel> {
        // On a 401 the request is sent once more after signing in with the refresh token.
        val response = try {
            httpClient.httpClient.request {
                url(serverConfig.baseCheckInUrl + "/devices/models/devices-pricing")
                contentType(ContentType.Application.Json)
                method = HttpMethod.Post
                // Keep this body identical to the retry request, so the second attempt asks for
                // the same page.
                setBody(DeviceModelsPricingRequest(query, offset, limit, countryCode, organizationId, testType))
            }.body<DeviceModelsPricingResponse>()
        } catch (e: ServiceException.Http) {
            // Every HTTP error is logged as a warning, even a 401 that the retry recovers from.
            HttpWrapper.logger.w(e)
            when (e.statusCode) {
                HttpStatusCode.Unauthorized.value -> {
                    HttpWrapper.logger.d("Received 401, trying to sign in with refresh token")
                    val signInResult = httpClient.authManager.signInWithRefreshToken()
                    when (signInResult) {
                        is SignInResponse.Success -> {
                            // The retry happens only once and sits outside the try, so any failure
                            // here, including a second 401, reaches the caller.
                            httpClient.httpClient.request {
                                url(serverConfig.baseCheckInUrl + "/devices/models/devices-pricing")
                                contentType(ContentType.Application.Json)
                                method = HttpMethod.Post
                                setBody(DeviceModelsPricingRequest(query, offset, limit, countryCode, organizationId, testType))
                            }.body<DeviceModelsPricingResponse>()
                        }

                        else -> throw e
                    }
                }

                else -> throw e
            }
        }

        return response.models
    }

}
