package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

/**
 * A feature of the app as the server names it; sent and received as a plain string.
 */
@Serializable
@JvmInline
value class AppFeature(val name: String)
