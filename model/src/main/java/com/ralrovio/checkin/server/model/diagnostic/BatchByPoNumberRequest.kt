/*
 * Serializable request value holding a vendorId and a poNumber string.
 */
package com.ralrovio.checkin.server.model.diagnostic

import kotlinx.serialization.Serializable

@Serializable
data class BatchByPoNumberRequest(val vendorId: Int, val poNumber: String)
