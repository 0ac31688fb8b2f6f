/*
 * Serializable request whose ticket and recipient ids both default to null when absent.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class CanRespondRecipientRequest(val ticketId: String? = null, val recipientId: String? = null)
