// Stand-in for the program's backend: the endpoint of the com.adcentral.apiclient clients (POST /{Client}/{method}).
package com.adcentral.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer

/** One api client call: its session and its arguments, a JSON object keyed by parameter name. */
class ApiCall(val backend: Backend, val session: Session, val args: JsonObject) {
    inline fun <reified T> arg(name: String): T = try {
        wire.decodeFromJsonElement(serializer<T>(), args[name] ?: JsonNull)
    } catch (e: IllegalArgumentException) {
        refuse(HttpStatusCode.BadRequest, "argument $name: ${e.message}")
    }

    val userId: String get() = session.userId

    /** The store the session's token is scoped to. */
    val sessionStoreId: Int get() = session.storeId ?: refuse(HttpStatusCode.BadRequest, "the token names no store")
}

/** `Client/method` -> handler. Each handler runs under the backend lock and answers the JSON of the method's result. */
class ApiRegistry {
    val handlers = HashMap<String, ApiCall.() -> JsonElement>()

    fun client(name: String, methods: Methods.() -> Unit) = Methods(name).methods()

    inner class Methods(val client: String) {
        inline fun <reified T> method(name: String, noinline handler: ApiCall.() -> T) {
            val result = serializer<T>()
            handlers["$client/$name"] = { wire.encodeToJsonElement(result, handler()) }
        }
    }
}

/** The registry with every client served so far; later clients add one `xxxClients()` line here. */
fun apiRegistry() = ApiRegistry().apply {
    coreClients()
    moduleClients()
    customerClients()
    ticketClients()
}

fun Route.apiClientRoutes(backend: Backend, registry: ApiRegistry) {
    post("/{client}/{method}") {
        val handler = registry.handlers["${call.parameters["client"]}/${call.parameters["method"]}"]
        val (status, answer) = try {
            if (handler == null) notFound("api method ${call.parameters["client"]}/${call.parameters["method"]}")
            val session = call.session(backend)
            val args = call.receiveText().ifBlank { "{}" }.let { runCatching { wire.parseToJsonElement(it).jsonObject }.getOrNull() }
                ?: refuse(HttpStatusCode.BadRequest, "arguments must be a JSON object")
            HttpStatusCode.OK to backend.locked { ApiCall(this, session, args).handler() }.toString()
        } catch (e: Refusal) {
            // The api client reads an answer holding "errors" as a failed call.
            e.status to buildJsonObject { put("errors", buildJsonArray { add(buildJsonObject { put("message", e.message) }) }) }.toString()
        }
        call.respondText(answer, ContentType.Application.Json, status)
    }
}
