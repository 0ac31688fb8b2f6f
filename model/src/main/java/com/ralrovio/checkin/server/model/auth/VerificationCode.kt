/*
 * Pairs a verification code with its expiry instant, by default two minutes after the object is
 * created.
 */
package com.ralrovio.checkin.server.model.auth

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.minutes

data class VerificationCode(
    val code: String,
    val expiration: Instant = Clock.System.now().plus(2.minutes)
)
