// Stand-in for the program's backend: starts the in-memory server (REST, identity, api clients, push) on one base URL.
package com.adcentral.server

import io.ktor.http.ContentType
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.runBlocking

/** A running stand-in: the program reaches it at [url] (the `checkin.server.url` setting). */
class StandInServer internal constructor(private val engine: ApplicationEngine, val port: Int) {
    val url: String get() = "http://localhost:$port"

    fun stop() = engine.stop(100, 1_000)
}

/**
 * Starts the stand-in in this process on [port] (0: a free one). Id tokens live `checkin.server.tokenSeconds`
 * seconds (default 3600).
 */
fun startStandInServer(port: Int = 0): StandInServer {
    val backend = Backend(System.getProperty("checkin.server.tokenSeconds")?.toLongOrNull() ?: 3600)
    val engine = embeddedServer(CIO, port = port, host = "0.0.0.0") { standIn(backend) }.start(wait = false)
    return StandInServer(engine, runBlocking { engine.resolvedConnectors().first().port })
}

fun Application.standIn(backend: Backend) {
    install(WebSockets)
    intercept(ApplicationCallPipeline.Plugins) {
        try {
            call.checkClientVersion()
            proceed()
        } catch (e: Refusal) {
            call.respondText(errorJson(e.status, e.message), ContentType.Application.Json, e.status)
        }
    }
    routing {
        identityRoutes(backend)
        authRoutes(backend)
        userRoutes(backend)
        organizationRoutes(backend)
        controlRoutes(backend)
        pushRoutes(backend)
        moduleRoutes(backend)
        diagnosticsRoutes(backend)
        ticketRoutes(backend)
        apiClientRoutes(backend, apiRegistry())
    }
}

fun main() {
    val port = (System.getProperty("checkin.server.port") ?: System.getenv("CHECKIN_SERVER_PORT"))?.toInt() ?: 8090
    val server = startStandInServer(port)
    println("Backend stand-in listening on ${server.url}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
