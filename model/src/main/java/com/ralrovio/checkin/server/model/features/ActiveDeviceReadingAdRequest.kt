/*
 * Serializable request body holding an integer id and a boolean active flag.
 */
package com.ralrovio.checkin.server.model.features

import kotlinx.serialization.Serializable

@Serializable
data class ActiveDeviceReadingAdRequest(
    val id: Int,
    val active: Boolean,
)
