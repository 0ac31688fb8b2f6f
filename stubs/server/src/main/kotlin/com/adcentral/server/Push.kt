// Stand-in for the program's backend: the push channel (Pusher protocol 7 subset over a WebSocket) and /pusher/auth.
package com.adcentral.server

import com.ralrovio.checkin.server.model.push.ChannelName
import com.ralrovio.checkin.server.model.push.StorePushMessage
import com.ralrovio.checkin.server.model.push.UserPushMessage
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PushConnection(val socketId: String, val session: DefaultWebSocketServerSession) {
    val channels: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun send(event: String, channel: String?, data: String) {
        session.outgoing.trySend(Frame.Text(buildJsonObject {
            put("event", event)
            channel?.let { put("channel", it) }
            put("data", data)
        }.toString()))
    }
}

/** Open push connections, the channels each joined, and the signing of private-channel subscriptions. */
class PushHub(private val backend: Backend) {
    private val connections = CopyOnWriteArrayList<PushConnection>()
    private val secret = ByteArray(32).also(SecureRandom()::nextBytes)
    private val random = SecureRandom()

    fun sign(socketId: String, channel: String): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(secret, "HmacSHA256"))
        doFinal("$socketId:$channel".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** May [userId] hear [channel]? Their own user channel, and the channels of stores they are assigned to. */
    fun allowed(userId: String, channel: String): Boolean = backend.locked {
        when (val name = runCatching { ChannelName.parse(channel) }.getOrNull()) {
            is ChannelName.User -> name.userId == userId
            is ChannelName.Store -> name.storeId.toIntOrNull()?.let { permission(userId, it) } != null
            else -> !channel.startsWith("private-")
        }
    }

    /** The data of a program event is a JSON string holding the message's JSON string (the program unwraps both). */
    private fun publish(channel: String, event: String, json: String) {
        val data = JsonPrimitive(json).toString()
        connections.filter { channel in it.channels }.forEach { it.send(event, channel, data) }
    }

    fun publish(storeId: Int, message: StorePushMessage) =
        publish(ChannelName.Store(storeId.toString()).serialize(), ChannelName.Store.TYPE, wire.encodeToString(StorePushMessage.serializer(), message))

    fun publish(userId: String, message: UserPushMessage) =
        publish(ChannelName.User(userId).serialize(), ChannelName.User.TYPE, wire.encodeToString(UserPushMessage.serializer(), message))

    suspend fun serve(session: DefaultWebSocketServerSession) {
        val connection = PushConnection("${random.nextInt(1_000_000_000)}.${random.nextInt(1_000_000_000)}", session)
        connections += connection
        try {
            connection.send("pusher:connection_established", null,
                buildJsonObject { put("socket_id", connection.socketId); put("activity_timeout", 120) }.toString())
            for (frame in session.incoming) {
                if (frame is Frame.Text) receive(connection, frame.readText())
            }
        } finally {
            connections -= connection
        }
    }

    private fun receive(connection: PushConnection, text: String) {
        val message = runCatching { wire.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
        val data = message["data"].let { element ->
            // Clients send data as an object, or as a string holding one.
            (element as? JsonObject) ?: (element as? JsonPrimitive)?.contentOrNull?.let { runCatching { wire.parseToJsonElement(it).jsonObject }.getOrNull() }
        }
        val channel = data?.get("channel")?.jsonPrimitive?.contentOrNull
        // Events other than ping, subscribe and unsubscribe are dropped without a reply, "client-"
        // events included, whereas a Pusher server can relay client events to a channel's other
        // subscribers.
        when (message["event"]?.jsonPrimitive?.contentOrNull) {
            "pusher:ping" -> connection.send("pusher:pong", null, "{}")
            "pusher:subscribe" -> if (channel != null) {
                val auth = data["auth"]?.jsonPrimitive?.contentOrNull.orEmpty()
                // Only channels starting with "private-" must carry a signature here, so a
                // "presence-" channel is joined with no auth and no channel_data, unlike a Pusher
                // server, which requires a signed auth for presence channels as well.
                if (channel.startsWith("private-") && auth.substringAfter(':') != sign(connection.socketId, channel)) {
                    connection.send("pusher:error", null, buildJsonObject { put("code", 4009); put("message", "Invalid signature for $channel") }.toString())
                } else {
                    connection.channels += channel
                    connection.send("pusher_internal:subscription_succeeded", channel, "{}")
                }
            }
            "pusher:unsubscribe" -> if (channel != null) connection.channels -= channel
        }
    }
}

fun Route.pushRoutes(backend: Backend) {
    // Signs a private-channel subscription for the caller: `{"auth":"<key>:<signature>"}`.
    post("/pusher/auth") {
        val session = call.session(backend)
        val channel = call.request.headers["channel-name"].orEmpty()
        val socketId = call.request.headers["socket-id"].orEmpty()
        if (channel.isEmpty() || socketId.isEmpty()) refuse(HttpStatusCode.BadRequest, "channel-name and socket-id headers needed")
        if (!backend.push.allowed(session.userId, channel)) forbidden(channel)
        val auth = buildJsonObject { put("auth", "$PUSH_KEY:${backend.push.sign(socketId, channel)}") }
        call.respondText(auth.toString(), ContentType.Text.Plain)
    }
    // The {key} segment is never compared with PUSH_KEY, so a connection with any app key is
    // accepted, unlike a Pusher server, which refuses an unknown app key with error 4001.
    webSocket("/app/{key}") { backend.push.serve(this) }
}

/** The app key the program's push settings name. */
const val PUSH_KEY = "checkin"
