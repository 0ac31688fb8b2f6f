package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Both dependencies are private vals, fixed once at construction.
 */
class DiagnosticService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
}
