/*
 * Builds and parses pusher channel names of the form [private-]type[-data]. Each subclass supplies
 * a type, an auth flag and optional data. serialize joins these parts and rejects names longer
 * than 164 chars. parse maps a split name's type back to Global, User or Store, and fails on an
 * unknown type or a missing id.
 */
package com.ralrovio.checkin.server.model.push

/** Constructs a valid pusher channel names from its name components. */
sealed class ChannelName(val type: String, val requiresAuth: Boolean) {
    fun serialize(): String {
        val channelName = buildString {
            // Only User and Store require auth, so User("42") serializes to "private-UserV1-42",
            // while Global gives just "GlobalV1".
            if (requiresAuth) append(Prefix.PRIVATE.prefix)
            append(type)
            data()?.let { append('-').append(it) }
        }

        // check throws IllegalStateException once the full name, prefix included, exceeds 164
        // chars.
        check(channelName.length <= 164) {
            "Pusher channel names are not allowed to be longer than 164 chars. The channel name was ${channelName.length} chars: $channelName"
        }

        return channelName
    }

    /**
     * The default of null means no dash and no suffix are appended.
     */
    open fun data(): String? = null

    data object Global : ChannelName(GLOBAL_TYPE, false)

    class User(val userId: String) : ChannelName(TYPE, true) {
        companion object {
            const val TYPE = "UserV1"
        }

        override fun data(): String = userId
    }

    class Store(val storeId: String) : ChannelName(TYPE, true) {
        companion object {
            const val TYPE = "StoreV1"
        }

        override fun data(): String = storeId
    }

    enum class Prefix(val prefix: String) {
        PRIVATE("private-"),
        PRESENCE("presence-")
    }

    companion object {
        const val GLOBAL_TYPE = "GlobalV1"

        // Incoming push messages

        /** Parses an incoming deserialized [channelName]. */
        fun parse(channelName: String): ChannelName {
            val split = SplitChannelName.split(channelName)
            return when (split.type) {
                GLOBAL_TYPE -> Global
                User.TYPE -> {
                    // A User name with no data part throws IllegalStateException here instead of
                    // producing a User without an id.
                    val userId = checkNotNull(split.data) { "Invalid ${User.TYPE} channel name with no User ID: $channelName" }
                    User(userId)
                }
                Store.TYPE -> {
                    val storeId = checkNotNull(split.data) { "Invalid ${Store.TYPE} channel name with no Store ID: $channelName" }
                    Store(storeId)
                }

                else -> error("Unexpected channel name: $channelName")
            }
        }
    }
}
