/*
 * Pairs a subscribed Pusher channel with the name it was subscribed under, so the owner can later
 * unsubscribe by that name; the factories differ only in public versus private subscription.
 */
package com.ralrovio.checkin.repository.pusher

import com.ralrovio.pusher.Channel
import com.ralrovio.pusher.Pusher

internal class ChannelWrapper(
    val channelName: String,
    val channel: Channel,
) {
    companion object {
        fun create(
            channelName: String,
            pusher: Pusher,
        ) = ChannelWrapper(
            channelName = channelName,
            channel = pusher.subscribe(channelName),
        )

        fun createPrivate(
            channelName: String,
            pusher: Pusher,
        ) = ChannelWrapper(
            channelName = channelName,
            channel = pusher.subscribePrivate(channelName),
        )
    }

    /**
     * Unsubscribes by the stored name, so it should be given the Pusher that made the
     * subscription.
     */
    fun cancel(pusher: Pusher) {
        pusher.unsubscribe(channelName)
    }
}
