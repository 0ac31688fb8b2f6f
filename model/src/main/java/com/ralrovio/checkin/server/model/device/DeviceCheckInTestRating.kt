/*
 * Serializable rating of a device test: every field has a default, so missing keys decode to zero,
 * false or an empty string.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceCheckInTestRating(val id: Int = 0,
                                   val deviceTestId: Int = 0,
                                   val isGood: Boolean = false,
                                   val comment: String = "")
