/*
 * Serializable reply to a lookup by id, holding an Install that may be null.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.serialization.Serializable

@Serializable
data class InstallFindByIdResponse(
    val install: Install?
)
