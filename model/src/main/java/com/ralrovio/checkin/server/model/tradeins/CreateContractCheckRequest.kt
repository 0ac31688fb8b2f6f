/*
 * Serializable payload carrying a contract check's description text and checked flag.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class CreateContractCheckRequest(val description: String, val checked: Boolean)
