package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Both wrappers share one type, so swapped arguments still compile unnoticed.
 */
class DeviceService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
    private val httpClientNoAuth: HttpWrapper
) {
}
