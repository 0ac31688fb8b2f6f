package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig

/**
 * Holds a private HTTP client and server configuration; exposes no public members.
 */
class InventoryService(
    /** HTTP 客户端，用于发送请求到服务端 */
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig,
) {
}
