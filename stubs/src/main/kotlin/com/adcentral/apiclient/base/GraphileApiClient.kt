// Stand-in for the outside library's API client (com.adcentral.apiclient.base: the transport all clients share).
package com.adcentral.apiclient.base

import com.adcentral.client.AdCentralClientException
import com.adcentral.server.url.AdCentralEnvironmentUrls
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * The one transport behind every client. A call POSTs a JSON object of its arguments, keyed by
 * parameter name, to `{basePostgresUrl}/{ClientName}/{method}` with `Authorization: Bearer <idToken>`,
 * and decodes the JSON answer into the method's result (Unit results ignore the body). A 401 gets a
 * new token from [authManager], stores it in [auth] and retries once. Every failure is raised as
 * [AdCentralClientException]: [AdCentralClientException.Server.GraphQl] for an answer object with
 * "errors", [AdCentralClientException.Server] for other HTTP errors.
 */
class GraphileApiClient(
    private val environmentUrls: StateFlow<AdCentralEnvironmentUrls>,
    private val auth: AdCentralAuth,
    private val authManager: AuthManager,
) {
    @PublishedApi
    internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    private val http = HttpClient(OkHttp)

    /** Collects a call's arguments by name: `{ "storeId"(storeId); "query"(query) }`. */
    class Args(@PublishedApi internal val json: Json) {
        @PublishedApi
        internal val values = mutableMapOf<String, JsonElement>()

        inline operator fun <reified T> String.invoke(value: T) {
            values[this] = json.encodeToJsonElement(value)
        }
    }

    suspend inline fun <reified T> call(client: String, method: String, args: Args.() -> Unit = {}): T {
        val answer = send(client, method, JsonObject(Args(json).apply(args).values))
        @Suppress("UNCHECKED_CAST")
        return if (typeOf<T>().classifier == Unit::class) Unit as T else decode(client, method, answer, serializer<T>())
    }

    @PublishedApi
    internal fun <T> decode(client: String, method: String, answer: String, result: KSerializer<T>): T = try {
        json.decodeFromString(result, answer)
    } catch (e: IllegalArgumentException) {
        throw AdCentralClientException("$client/$method: unreadable answer: ${e.message}", e)
    }

    @PublishedApi
    internal suspend fun send(client: String, method: String, args: JsonObject): String {
        val url = environmentUrls.value.basePostgresUrl.trimEnd('/') + "/$client/$method"
        var response = post(url, args.toString())
        if (response.status == HttpStatusCode.Unauthorized) {
            val token = guard(url) { authManager.signInWithRefreshToken() }
            if (token != null) {
                auth.idToken = token
                response = post(url, args.toString())
            }
        }
        val text = guard(url) { response.bodyAsText() }
        val errors = runCatching { (json.parseToJsonElement(text) as? JsonObject)?.get("errors") }.getOrNull()
        if (errors != null) throw AdCentralClientException.Server.GraphQl("$client/$method: $errors")
        if (!response.status.isSuccess()) {
            throw AdCentralClientException.Server("$client/$method: HTTP ${response.status.value} $text")
        }
        return text
    }

    private suspend fun post(url: String, body: String): HttpResponse = guard(url) {
        http.post(url) {
            contentType(ContentType.Application.Json)
            auth.idToken?.let { bearerAuth(it) }
            setBody(body)
        }
    }

    private inline fun <R> guard(url: String, block: () -> R): R = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: AdCentralClientException) {
        throw e
    } catch (e: Exception) {
        throw AdCentralClientException("$url: ${e.message}", e)
    }
}

/** Base of the XClient classes: names each call after the client's class. */
abstract class GraphileClient(@PublishedApi internal val api: GraphileApiClient) {
    @PublishedApi
    internal val name: String = javaClass.simpleName

    protected suspend inline fun <reified T> call(method: String, args: GraphileApiClient.Args.() -> Unit = {}): T =
        api.call(name, method, args)
}
