package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.server.ServerConfig

class DeviceService(private val serverConfig: ServerConfig) {

    fun getTicketStatusUrl(ticketuuid: String) : String{
        // For ticket abc this yields <base URL>/tickets/abc/status.
        return "${serverConfig.getBaseCheckInUrl()}/tickets/$ticketuuid/status"
    }

}
