/*
 * Serializable record pairing an integer store id with an integer total.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class CheckInsInfo(
        val storeId: Int,
        val total: Int
)
