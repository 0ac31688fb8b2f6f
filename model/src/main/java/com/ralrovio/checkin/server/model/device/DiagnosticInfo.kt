/*
 * Carries a store id with a total count, serializable through kotlinx.serialization.
 */
package com.ralrovio.checkin.server.model.device

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticInfo(val storeId: Int, val total: Int)
