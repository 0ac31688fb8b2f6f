package com.ralrovio.checkin.server

import java.net.URI

/**
 * Where the program finds its backend. Every base URL comes from one setting, the system property
 * `checkin.server.url` or else the environment variable `CHECKIN_SERVER_URL` (default
 * `http://localhost:8090`); REST, identity, push and the api client all live under it.
 */
interface ServerConfig {
    val baseCheckInUrl: String
    val baseAuthUrl: String
    val authApiKey: String
    val coreServerUrl: String
    val basePostgresUrl: String

    /** Options of the push channel; null means no realtime events. */
    val pusher: PusherConfig?

    data class PusherConfig(
        val apiKey: String,
        val cluster: String? = null,
        val useTls: Boolean = false,
        val host: String? = null,
        val wsPort: Int? = null,
    )

    companion object {
        const val URL_PROPERTY = "checkin.server.url"
        const val URL_ENVIRONMENT = "CHECKIN_SERVER_URL"
        const val DEFAULT_URL = "http://localhost:8090"

        /** Read on every use, so a test can point the program at its own server. */
        val serverUrl: String
            get() = (System.getProperty(URL_PROPERTY) ?: System.getenv(URL_ENVIRONMENT) ?: DEFAULT_URL).trimEnd('/')
    }
}

object ProductionServerConfig : ServerConfig {
    override val baseCheckInUrl: String get() = ServerConfig.serverUrl
    override val baseAuthUrl: String get() = ServerConfig.serverUrl
    override val authApiKey: String = "checkin-desktop"
    override val coreServerUrl: String get() = ServerConfig.serverUrl
    override val basePostgresUrl: String get() = ServerConfig.serverUrl

    /** The push channel is served by the backend itself, on its host and port. */
    override val pusher: ServerConfig.PusherConfig
        get() = URI(ServerConfig.serverUrl).let { uri ->
            val useTls = uri.scheme == "https"
            ServerConfig.PusherConfig(
                apiKey = "checkin",
                useTls = useTls,
                host = uri.host,
                wsPort = uri.port.takeIf { it != -1 } ?: if (useTls) 443 else 80,
            )
        }
}
