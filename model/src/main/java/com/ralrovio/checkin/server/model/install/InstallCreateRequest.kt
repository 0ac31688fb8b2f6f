/*
 * Serializable payload holding an integer store id and a name string.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.serialization.Serializable

@Serializable
data class InstallCreateRequest(
    val storeId: Int,
    val name: String
)
