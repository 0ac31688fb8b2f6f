/*
 * Wrapper whose only field is a Boolean result, serialized by kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDuplicatedResponse(
    val result: Boolean
)
