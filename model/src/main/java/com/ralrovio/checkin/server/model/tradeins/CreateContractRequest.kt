/*
 * Serializable input for creating a contract; fileIds has no default, so kotlinx decoding fails
 * when it is absent.
 */
package com.ralrovio.checkin.server.model.tradeins

import kotlinx.serialization.Serializable

@Serializable
data class CreateContractRequest(
    val signature: String? = null,
    val terms: String? = null,
    val fileIds: List<String>,
    val country: String? = null,
    val fiscalCode: String? = null,
    val minFiscalCodeLength: Int = 2,
    val vendorAddress: String? = null,
)
