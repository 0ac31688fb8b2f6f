/*
 * Builds a Ktor client with no authentication plugin, setting timeouts, header-level debug
 * logging, lenient JSON and error mapping. Non-2xx responses raise ResponseException, which the
 * validator turns into ServiceException.Http carrying the status, the body and a request summary.
 * I/O failures and exceptions the platform check flags become ServiceException.Network, and
 * anything else is rethrown unchanged.
 */
package com.ralrovio.checkin.client

import com.ralrovio.logger.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.Logger as KtorLogger
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.io.IOException

internal fun createHttpClientNoAuth(): HttpClient {
    return HttpClient {
        // Without this, error statuses would come back as normal responses and never reach the
        // validator below.
        expectSuccess = true

        install(HttpTimeout) {
            // Both limits are 60 seconds: one for the whole call, one for inactivity between
            // socket reads or writes.
            requestTimeoutMillis = 60_000
            socketTimeoutMillis = 60_000
        }
        
        install(Logging) {
            logger = object : KtorLogger {
                private val logger = Logger("HTTP")
                override fun log(message: String) {
                    logger.d(message)
                }
            }
            // HEADERS logs headers, but not bodies, of every request and response at debug level.
            level = LogLevel.HEADERS
        }

        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
                // A null or unknown enum value for a non-nullable property that has a default
                // falls back to that default instead of failing.
                coerceInputValues = true
                encodeDefaults = true
            })
        }

        HttpResponseValidator {
            handleResponseExceptionWithRequest { exception, r ->
                when (exception) {
                    is ResponseException -> {
                        // Read the response body so it can be attached to the exception.
                        val string = exception.response.call.body<String?>()
                        val code = exception.response.status.value
                        val exceptionMessage = buildString {
                            appendLine("Status: $code")
                            appendLine("Request: ${r.method.value} ${r.url}")
                            appendLine("Headers:")
                            // Only request headers are listed, one per line, with multiple values
                            // joined by commas.
                            r.headers.forEach { key, values -> appendLine("  $key: ${values.joinToString(", ")}") }
                        }
                        throw ServiceException.Http(code, string, exceptionMessage, exception)
                    }

                    is IOException -> throw ServiceException.Network(cause = exception)

                    else -> if (ApiClientPlatform.isNetworkException(exception)) {
                        throw ServiceException.Network(cause = exception)
                    } else {
                        throw exception
                    }
                }
            }
        }
    }
}
