/*
 * Serializable request carrying the string installId of the install to look up.
 */
package com.ralrovio.checkin.server.model.install

import kotlinx.serialization.Serializable

@Serializable
data class InstallFindByIdRequest(
    val installId: String
)
