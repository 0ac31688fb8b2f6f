// Stand-in for the program's backend: JSON on the wire, refusals and the signed-in session of a call.
package com.adcentral.server

import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

val wire = Json { ignoreUnknownKeys = true; encodeDefaults = true; coerceInputValues = true }

/** A call the backend turns down: answered with [status] and, for REST, `{"error":{…}}`. */
class Refusal(val status: HttpStatusCode, message: String) : RuntimeException(message)

fun refuse(status: HttpStatusCode, message: String): Nothing = throw Refusal(status, message)
fun notFound(what: String): Nothing = refuse(HttpStatusCode.NotFound, "$what not found")
fun forbidden(what: String): Nothing = refuse(HttpStatusCode.Forbidden, "no access to $what")

@Serializable
class ErrorAnswer(val error: ResponseErrorData)

fun errorJson(status: HttpStatusCode, message: String?, code: String? = null): String =
    wire.encodeToString(ErrorAnswer.serializer(), ErrorAnswer(ResponseErrorData(status.value, message, null, code)))

suspend inline fun <reified T> ApplicationCall.body(): T = try {
    wire.decodeFromString(serializer<T>(), receiveText())
} catch (e: IllegalArgumentException) {
    refuse(HttpStatusCode.BadRequest, "unreadable body: ${e.message}")
}

/** Answers [value] encoded as its declared type T (a sealed base type keeps its "type" discriminator). */
suspend inline fun <reified T> ApplicationCall.answer(value: T, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(wire.encodeToString(serializer<T>(), value), ContentType.Application.Json, status)

/** The answer of calls whose result the program ignores (Unit). */
suspend fun ApplicationCall.done() = respondText("{}", ContentType.Application.Json)

/** The id token of a call: REST sends it bare, the api client as `Bearer <token>`. */
val ApplicationCall.idToken: String?
    get() = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }

/** The session of a signed-in call; an absent, unknown or expired id token is refused with 401. */
fun ApplicationCall.session(backend: Backend): Session =
    backend.session(idToken) ?: refuse(HttpStatusCode.Unauthorized, "sign-in required")

/** Where links in mails point: the address this call reached. */
val ApplicationCall.baseUrl: String get() = "http://${request.host()}:${request.port()}"
