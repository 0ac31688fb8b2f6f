/*
 * Serializable request that sends one file, carried as a string, to a buyback contract at a
 * numbered store.
 */
package com.ralrovio.checkin.server.model.buyback

import kotlinx.serialization.Serializable

@Serializable
data class BuybackContractFileCreateRequest(
    val fileName: String,
    val buybackId: String,
    val contractId: String,
    val storeId: Int,
    val file: String
)
