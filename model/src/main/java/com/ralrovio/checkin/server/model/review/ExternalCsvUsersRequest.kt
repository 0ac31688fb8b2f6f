/*
 * Serializable request pairing one store id with a single regular CSV user.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class ExternalCsvUsersRequest(
    val storeId: Int,
    val user: CsvUser.RegularCsvUser,
)
