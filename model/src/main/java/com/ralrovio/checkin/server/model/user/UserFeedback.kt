/*
 * Serializable record of a user's feedback about a store, with its creation time written as
 * ISO-8601 text.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Missing fields take defaults, and creationDate becomes the time the object is built.
 */
@Serializable
data class UserFeedback(
    val id: Int = 0,
    val userId: String = "",
    val storeId: Int = 0,
    val content: String = "",
    @Serializable(InstantIso8601Serializer::class)
    val creationDate: Instant = Clock.System.now(),
)
