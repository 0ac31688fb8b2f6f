/*
 * Serializable pair of counts: contacts previously uploaded and contacts available, both
 * non-nullable integers.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
class StoreAvailableRecipientResponse(
    val previouslyUploaded: Int,
    val availableContacts: Int,
)
