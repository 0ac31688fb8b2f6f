/*
 * Result of an operation that yields a list of table filters, or an error whose details default to
 * null when none are given.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class TableFiltersResult {
    data class Success(val filters: List<TableFilter>) : TableFiltersResult()
    data class Error(val data: ResponseErrorData? = null) : TableFiltersResult()
}
