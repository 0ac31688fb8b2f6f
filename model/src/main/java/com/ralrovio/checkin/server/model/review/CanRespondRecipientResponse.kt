/*
 * Serializable reply with one required flag; canRespond has no default value.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class CanRespondRecipientResponse(
    val canRespond: Boolean
)
