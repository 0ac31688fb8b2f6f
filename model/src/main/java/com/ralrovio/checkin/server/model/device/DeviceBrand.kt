/*
 * Serializable brand record pairing a numeric id and name with an isOpenField flag.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DeviceBrand(val id: Int, val name: String, val isOpenField: Boolean)
