/*
 * Serializable request wrapper carrying one string field, fileContent, for kotlinx serialization.
 */
package com.ralrovio.checkin.server.model.country

import kotlinx.serialization.Serializable

@Serializable
data class CountryCurrencyRequest(
    val fileContent: String
)
