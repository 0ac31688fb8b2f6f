// Stand-in for the outside library com.ralrovio.pusher (a thin layer over com.pusher:pusher-java-client).
package com.ralrovio.pusher

import com.pusher.client.AuthorizationFailureException
import com.pusher.client.ChannelAuthorizer

typealias Channel = com.pusher.client.channel.Channel
typealias PusherEvent = com.pusher.client.channel.PusherEvent

/** Answers the auth JSON for a private channel subscription. */
fun interface Authorizer {
    fun authorize(channelName: String, socketId: String): String
}

/** Reports a failed authorization to the Pusher client, which then fails the subscription. */
fun throwAuthorizationFailureException(cause: Exception): Nothing = throw AuthorizationFailureException(cause)

class PusherOptions {
    internal val options = com.pusher.client.PusherOptions()

    fun cluster(value: String): PusherOptions = apply { options.setCluster(value) }
    fun host(value: String): PusherOptions = apply { options.setHost(value) }
    fun useTls(value: Boolean): PusherOptions = apply { options.setUseTLS(value) }
    fun wsPort(port: Int): PusherOptions = apply { options.setWsPort(port) }
    fun wssPort(port: Int): PusherOptions = apply { options.setWssPort(port) }
    fun setAuthorizer(authorizer: Authorizer): PusherOptions =
        apply { options.setChannelAuthorizer(ChannelAuthorizer(authorizer::authorize)) }
}

class Pusher(apiKey: String, options: PusherOptions) {
    private val pusher = com.pusher.client.Pusher(apiKey, options.options)

    fun subscribe(channelName: String): Channel = pusher.subscribe(channelName)
    fun subscribePrivate(channelName: String): Channel = PrivateChannelAdapter(pusher.subscribePrivate(channelName))
    fun unsubscribe(channelName: String) = pusher.unsubscribe(channelName)
    fun connect() = pusher.connect()
    fun disconnect() = pusher.disconnect()
}

/** The client binds only private-channel listeners to a private channel; the callers bind plain ones. */
private class PrivateChannelAdapter(private val channel: com.pusher.client.channel.PrivateChannel) : Channel by channel {
    override fun bind(eventName: String, listener: com.pusher.client.channel.SubscriptionEventListener) =
        channel.bind(eventName, object : com.pusher.client.channel.PrivateChannelEventListener {
            override fun onEvent(event: PusherEvent) = listener.onEvent(event)
            override fun onSubscriptionSucceeded(channelName: String) {}
            override fun onAuthenticationFailure(message: String, e: Exception) {}
        })
}
