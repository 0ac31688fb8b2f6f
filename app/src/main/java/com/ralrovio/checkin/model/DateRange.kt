/*
 * Pairs two Instants, and each default reads the clock separately at construction.
 */
package com.ralrovio.checkin.model

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

data class DateRange(
    val to: Instant = Clock.System.now(),
    val from: Instant = Clock.System.now(),
)
