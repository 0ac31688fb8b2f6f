package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Both dependencies are private and fixed once the service is constructed.
 */
class CustomerService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) {
}
