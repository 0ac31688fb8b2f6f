package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.gsm.client.GsmV2ContentResponse
import com.ralrovio.gsm.client.PrologBlackListResponse
import com.ralrovio.gsm.client.toGSMResponse
import io.ktor.client.request.url

/**
 * Looks up a device on the prolog blacklist endpoint and maps the reply to the gsm content type.
 */
class PrologService(private val httpClient:HttpWrapper, private val serverConfig: ServerConfig) {
	/**
	 * Tries to find the device's gsm data, with up to 2 attempts: on a 401 the wrapper
	 * signs in again with the refresh token and repeats the request once.
	 */
	suspend fun findDeviceGsmData(deviceId: String): GsmV2ContentResponse =
		httpClient.get<PrologBlackListResponse> {
			// The device id forms the last path segment under the check-in base url.
			url("${serverConfig.baseCheckInUrl}/prolog/check-blacklist/${deviceId}")
		}.toGSMResponse()
}
