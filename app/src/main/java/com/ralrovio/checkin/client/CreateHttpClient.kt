/*
 * Builds the Ktor client used for API calls, with timeouts, header-only logging, lenient JSON,
 * authentication and a version header on every request. Any non-2xx response or network failure
 * goes through the validator below, which turns it into a ServiceException before it reaches the
 * caller. Two caller-owned flows are shared with the rest of the app: status 499 sets
 * clientUpdateStatus to FORCE_UPDATE, and a network failure emits on networkError.
 */
package com.ralrovio.checkin.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

fun createHttpClient(
    authHolder: AuthHolder,
    clientVersion: String,
    clientPlatform: String,
    clientUpdateStatus: MutableStateFlow<ClientUpdateStatus>,
    networkError: MutableSharedFlow<Unit>,
): HttpClient = HttpClient {
    // Non-2xx responses throw ResponseException, which is the only way the status branch in the
    // validator is reached.
    expectSuccess = true
    engine { ApiClientPlatform.configureEngine(this) }
    defaultRequest { header("X-AC-Client", clientVersion) }
    install(HttpTimeout) {
        // The whole call may take 15 s, connecting 5 s, and a socket may sit idle 15 s between
        // packets.
        requestTimeoutMillis = 15000L
        connectTimeoutMillis = 5000L
        socketTimeoutMillis = 15000L
    }
    install(Logging) {
        logger = object : io.ktor.client.plugins.logging.Logger {
            private val logger = com.ralrovio.logger.Logger("HTTP")

            override fun log(message: String) = logger.d(message)
        }
        // HEADERS logs headers, but not bodies, so passwords and tokens in bodies stay out of the log.
        level = LogLevel.HEADERS
        // Only Authorization is replaced in the HTTP log.
        sanitizeHeader { it.needsSanitization() }
    }
    install(ContentNegotiation) {
        json(
            Json {
                ignoreUnknownKeys = true
                // A null or unknown enum value for a non-null property falls back to the
                // property's default instead of failing.
                coerceInputValues = true
                encodeDefaults = true
            },
        )
    }
    install(AuthFeature) { this.authHolder = authHolder }
    // With platform "P" and version "V" the agent is "P/V".
    install(UserAgent) { agent = "$clientPlatform/$clientVersion" }
    HttpResponseValidator {
        handleResponseExceptionWithRequest { cause, request ->
            if (cause is ResponseException) {
                val body = cause.response.body<String?>()
                val statusCode = cause.response.status.value
                // Status 499 means this client version must be updated
                if (statusCode == 499) {
                    clientUpdateStatus.value = ClientUpdateStatus.FORCE_UPDATE
                }
                val responseLog = buildString {
                    append("Status: $statusCode").append('\n')
                    with(cause.response.request) {
                        append("Request: ${method.value} $url").append('\n')
                    }
                    append("Headers:").append('\n')
                    with(cause.response.request.headers) {
                        forEach { key, values ->
                            when {
                                // The value's length is kept, so "Bearer abc" logs as ten dots.
                                key.needsSanitization() -> append(
                                    "  $key: ${values.joinToString(", ") { "●".repeat(it.length) }}",
                                ).append('\n')

                                else -> append("  $key: ${values.joinToString(", ")}").append('\n')
                            }
                        }
                    }
                }
                throw ServiceException.Http(statusCode, body, responseLog, cause)
            } else if (ApiClientPlatform.isNetworkException(cause)) {
                // The emit runs in its own coroutine, so the throw below never waits on
                // collectors.
                GlobalScope.launch {
                    networkError.emit(Unit)
                }
                throw ServiceException.Network(cause = cause)
            }
            // Failures that are neither HTTP nor network errors pass through unchanged.
            throw cause
        }
    }
}

/**
 * The match is exact and case-sensitive, so only the header name "Authorization" counts.
 */
private fun String.needsSanitization(): Boolean =
    when (this) {
        HttpHeaders.Authorization -> true
        else -> false
    }
