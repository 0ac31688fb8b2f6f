/*
 * Serializable payload pairing a token string with an Install object.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.serialization.Serializable

@Serializable
data class InstallCreateResponse(
    val token: String,
    val install: Install
)
