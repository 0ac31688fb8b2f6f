/*
 * Holds one store day's open flag and opening and closing times, each split into hour, minute and
 * meridian, as a kotlinx-serializable value.
 */
package com.ralrovio.checkin.server.model.organization

import kotlinx.serialization.Serializable

/**
 * Only day lacks a default, so decoding accepts input giving just day; times then stay null with
 * AM meridians.
 */
@Serializable
data class StoreHour(
    val day: Int,
    val isOpen: Boolean = false,
    val opensAtHour: Int? = null,
    val opensAtMinutes: Int? = null,
    val opensAtMeridian: Meridian = Meridian.AM,
    val closesAtHour: Int? = null,
    val closesAtMinutes: Int? = null,
    val closesAtMeridian: Meridian = Meridian.AM,
    val position: Int = 0,
    val storeId: Int = 0
)
