package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Holds two separate HttpWrapper clients and the ServerConfig; declares no other members.
 */
class OrganizationService(
    private val httpClient: HttpWrapper,
    private val httpClientNoAuth: HttpWrapper,
    private val serverConfig: ServerConfig
) {
}
