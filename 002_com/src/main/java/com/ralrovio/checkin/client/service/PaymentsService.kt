package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Both dependencies are passed in by the caller and kept private to this class.
 */
class PaymentsService(
  private val httpClient: HttpWrapper,
  private val serverConfig: ServerConfig,
) {
}
