package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Both dependencies are private vals, so callers cannot read or replace them.
 */
class LeadService(private val httpClient: HttpWrapper, private val serverConfig: ServerConfig) {
}
