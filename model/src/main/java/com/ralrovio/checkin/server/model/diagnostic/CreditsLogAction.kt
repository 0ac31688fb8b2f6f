/*
 * Kinds of credit change that a CreditsLog entry records; each is serialized by its constant name.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
enum class CreditsLogAction {
    ADDED,
    REMOVED,
    PURCHASED
}
