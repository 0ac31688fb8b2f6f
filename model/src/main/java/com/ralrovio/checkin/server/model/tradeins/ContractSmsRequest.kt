/*
 * Serializable phone target for a contract SMS, with the country code kept apart from the number.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class ContractSmsRequest(
    val phoneCountryCode: String,
    val phoneNumber: String,
)
