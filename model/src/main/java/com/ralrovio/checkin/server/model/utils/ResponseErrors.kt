/*
 * Serializable error payload whose message, reason and domain are all optional and default to
 * null.
 */
package com.ralrovio.checkin.server.model.utils

import kotlinx.serialization.Serializable

@Serializable
data class ResponseErrors(
    val message: String? = null,
    val reason: String? = null,
    val domain: String? = null
)
