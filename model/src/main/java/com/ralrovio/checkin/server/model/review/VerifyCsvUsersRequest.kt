/*
 * Serializable request that pairs a store ID with CSV rows of new users.
 */
package com.ralrovio.checkin.server.model.review

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCsvUsersRequest(val storeId: Int, val csvRows: List<CsvUser.NewCsvUser>)
