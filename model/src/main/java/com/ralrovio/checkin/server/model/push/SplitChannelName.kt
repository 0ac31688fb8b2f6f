/*
 * Parses a channel name string into an optional known prefix, a type and optional data. The
 * private prefix is tested first, then the presence prefix. Whatever remains is split into type
 * and data.
 */
package com.ralrovio.checkin.server.model.push

internal data class SplitChannelName(val prefix: ChannelName.Prefix?, val type: String, val data: String?) {
    companion object {
        // Strips a known prefix, then splits the rest at the first '-' into type and optional data.
        fun split(channelName: String): SplitChannelName {
            // Declared without a value so each branch of the if below assigns it once, while the
            // if itself yields the stripped content.
            val prefix: ChannelName.Prefix?
            val channelNameContent = if (channelName.startsWith(ChannelName.Prefix.PRIVATE.prefix)) {
                prefix = ChannelName.Prefix.PRIVATE
                channelName.substring(ChannelName.Prefix.PRIVATE.prefix.length)
            } else if (channelName.startsWith(ChannelName.Prefix.PRESENCE.prefix)) {
                prefix = ChannelName.Prefix.PRESENCE
                channelName.substring(ChannelName.Prefix.PRESENCE.prefix.length)
            } else {
                prefix = null
                channelName
            }

            // With limit 2, any later dashes stay in the data part, so "a-b-c" gives type "a" and
            // data "b-c".
            val split = channelNameContent.split("-", limit = 2)

            require(split.isNotEmpty()) { "Invalid channel name: $channelName" }

            return SplitChannelName(
                prefix,
                split[0],
                split.getOrNull(1)
            )
        }
    }
}
