/*
 * Pins the selected server to ProductionServerConfig and exposes it both as a plain value and as a
 * StateFlow.
 */
package com.ralrovio.checkin

import com.ralrovio.checkin.server.ProductionServerConfig
import com.ralrovio.checkin.server.ServerConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Production override: always the production server
 */
val ServerConfig.Companion.selectedServer: ServerConfig
    get() = ProductionServerConfig

/**
 * Each read builds a new flow holding the production config, so collectors see only that value.
 */
val ServerConfig.Companion.selectedServerFlow: StateFlow<ServerConfig>
    get() = selectedServer.let { MutableStateFlow(it) }
