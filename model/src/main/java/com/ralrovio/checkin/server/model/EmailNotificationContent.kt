/*
 * Serializable message whose required text is paired with button, which defaults to false, and
 * url, which defaults to null, when either is absent.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailNotificationContent(
    val text: String,
    val button: Boolean? = false,
    val url: String? = null
)
