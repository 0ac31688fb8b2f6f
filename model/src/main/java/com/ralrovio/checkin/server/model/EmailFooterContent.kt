/*
 * Wraps one required string, actualYear, as a kotlinx-serializable value.
 */
package com.ralrovio.checkin.server.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailFooterContent(
    val actualYear: String
)
