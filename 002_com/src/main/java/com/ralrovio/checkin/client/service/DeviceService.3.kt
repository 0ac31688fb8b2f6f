package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInResponse
import com.ralrovio.checkin.server.model.device.CreateDeviceCheckInV2Request
import com.ralrovio.checkin.server.model.device.DeviceCheckIn
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

class DeviceService
    /**
     * Internal constructor, so code outside this module cannot create the service directly.
     */
    internal constructor(
        private val httpClient: HttpWrapper,
        private val serverConfig: ServerConfig,
    ) {
        /**
         * Create device check in.
         *
         * @param req Check-in request.
         *
         * @return check-in information.
         * @throws ServiceException
         */
        suspend fun createDeviceCheckIn(req: CreateDeviceCheckInV2Request): DeviceCheckIn {
            val response =
                httpClient.post<CreateDeviceCheckInResponse> {
                    // The path follows a literal slash, so a baseCheckInUrl ending in a slash
                    // gives a doubled slash.
                    url("${serverConfig.baseCheckInUrl}/devices/checkins/v2/create")
                    // Marks the request object as JSON for serialization.
                    contentType(ContentType.Application.Json)
                    setBody(req)
                }
            // Callers get only the deviceCheckIn field of the response.
            return response.deviceCheckIn
        }
    }
