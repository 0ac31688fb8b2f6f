/*
 * Owns one Pusher connection and rebuilds it on every subscribeStoreAndUser call: the old user and
 * store channels are unsubscribed, the old connection is disconnected, a fresh Pusher comes from
 * getPusher, and the global channel plus the optional private user and store channels are bound
 * before connecting. Each bound event goes through send, which decodes it into its message type
 * and emits it on pusherEvents. The constructor runs a first pass with no store or user, so at
 * first only the global channel is set up.
 */
package com.ralrovio.checkin.repository.pusher

import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.push.ChannelName
import com.ralrovio.checkin.server.model.push.GlobalPushMessage
import com.ralrovio.checkin.server.model.push.PushMessage
import com.ralrovio.checkin.server.model.push.StorePushMessage
import com.ralrovio.checkin.server.model.push.UserPushMessage
import com.ralrovio.logger.Logger
import com.ralrovio.pusher.Channel
import com.ralrovio.pusher.Pusher
import com.ralrovio.pusher.PusherEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class PusherRepository(
    private val getPusher: () -> Pusher?,
) : BaseRepository() {

    companion object {
        private val logger = Logger(PusherRepository::class.simpleName!!)
    }

    private var pusher: Pusher? = null

    private var globalChannel: Channel? = null
    private var userChannel: ChannelWrapper? = null
    private var storeChannel: ChannelWrapper? = null

    init {
        this.subscribeStoreAndUser(null, null)
    }

    private val _pusherEvents = MutableSharedFlow<PushMessage>()
    public val pusherEvents: SharedFlow<PushMessage> = _pusherEvents.asSharedFlow()

    private inline fun <reified T : PushMessage> send(pusherEvent: PusherEvent) {
        try {
            // The event data arrives as an encoded JSON string; wrapping it lets it be read back as plain content.
            val event = Json.decodeFromString<JsonObject>(
                """{"event":${pusherEvent.data}}""",
            )["event"]!!.jsonPrimitive.content.let {
                // Any decode failure, including a missing event key, lands in the catch, and the
                // event is dropped with a warning.
                Json.decodeFromString<T>(it)
            }

            // The shared flow has no buffer, so emit suspends until collectors take the value.
            // Running it in its own coroutine keeps the event callback from blocking; with no
            // collectors the message is discarded.
            GlobalScope.launch {
                _pusherEvents.emit(event)
            }
        } catch (e: Exception) {
            logger.w(e) { "Failed to decode event" }
        }
    }

    fun subscribeStoreAndUser(
        storeId: Int?,
        userId: String?,
    ) {
        var pusher = this.pusher
        if (pusher != null) {
            this.userChannel?.cancel(pusher)
            this.userChannel = null

            this.storeChannel?.cancel(pusher)
            this.storeChannel = null

            pusher.disconnect()
        }

        // A null from getPusher is stored as well, so the next call skips teardown and this call
        // sets up no channels.
        pusher = this.getPusher().also { this.pusher = it }

        if (pusher != null) {
            this.globalChannel = pusher.subscribe(ChannelName.Global.serialize()).also {
                it.bind(ChannelName.Global.type) { this.send<GlobalPushMessage>(it) }
            }

            if (userId != null) {
                this.userChannel = ChannelWrapper.createPrivate(ChannelName.User(userId).serialize(), pusher)
            }
            // Binding reads the field, which teardown has already cleared, so nothing is bound
            // unless a channel was just created above.
            this.userChannel?.channel?.also {
                it.bind("UserV1") { this.send<UserPushMessage>(it) }
            }

            if (storeId != null) {
                this.storeChannel = ChannelWrapper.createPrivate(ChannelName.Store(storeId.toString()).serialize(), pusher)
            }
            this.storeChannel?.channel?.also {
                it.bind("StoreV1") { this.send<StorePushMessage>(it) }
            }

            // The connection is opened only after every binding is in place.
            pusher.connect()
        }
    }
}
