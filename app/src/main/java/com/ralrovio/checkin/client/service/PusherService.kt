/*
 * Builds a Pusher client from server configuration and serves as that client's channel authorizer.
 * The pusher getter returns null without Pusher config; otherwise it builds a new client on each
 * read, with this instance as authorizer. Authorization sends a POST to the core server's
 * /pusher/auth with channel name and socket id headers and returns the response body.
 */
package com.ralrovio.checkin.client.service

import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.wrapper.HttpWrapper
import com.ralrovio.checkin.server.ServerConfig
import com.ralrovio.pusher.Authorizer
import com.ralrovio.pusher.Pusher
import com.ralrovio.pusher.PusherOptions
import com.ralrovio.pusher.throwAuthorizationFailureException
import io.ktor.client.plugins.timeout
import io.ktor.client.request.headers
import io.ktor.client.request.url
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking

class PusherService(
    private val httpClient: HttpWrapper,
    private val serverConfig: ServerConfig
) : Authorizer {
    /**
     * Blocks the calling thread until the request finishes, because this authorize override
     * returns a String directly rather than suspending.
     */
    override fun authorize(channelName: String, socketId: String): String {
        return runBlocking {
            try {
                postAuthorize(channelName, socketId)
            } catch (serviceException: ServiceException) {
                // Pusher only handles its own authorization failure type
                throwAuthorizationFailureException(serviceException)
            }
        }
    }

    private suspend fun postAuthorize(channelName: String, socketId: String): String = httpClient.post<String> {
        timeout {
            // Both limits are 30 * 1000 = 30000 ms.
            requestTimeoutMillis = 30.seconds.inWholeMilliseconds
            socketTimeoutMillis = 30.seconds.inWholeMilliseconds
        }
        url("${serverConfig.coreServerUrl}/pusher/auth")
        headers {
            append("channel-name", channelName)
            append("socket-id", socketId)
        }
    }

    val pusher: Pusher?
        get() = serverConfig.pusher?.let { pusherConfig ->
            val apiKey = pusherConfig.apiKey
            val pusherOptions = PusherOptions()
            pusherConfig.cluster?.let(pusherOptions::cluster)
            pusherOptions.useTls(pusherConfig.useTls)
            pusherConfig.host?.let(pusherOptions::host)
            // One configured port goes to wssPort when TLS is on and to wsPort otherwise; with no
            // port configured, neither option is set.
            pusherConfig.wsPort?.let { port ->
                if (pusherConfig.useTls) {
                    pusherOptions.wssPort(port)
                } else {
                    pusherOptions.wsPort(port)
                }
            }
            pusherOptions.setAuthorizer(this)
            Pusher(apiKey, pusherOptions)
        }
}
