/*
 * Serializable payload holding the verify-email code's expiry as a millisecond Long.
 */
package com.ralrovio.checkin.server.model.user

import kotlinx.serialization.Serializable

@Serializable
data class UserTriggerVerifyEmailResponse(val codeExpiresInMillis: Long)
