/*
 * Result of an operation that yields one table filter: the filter itself, or an error whose
 * details may be null.
 */
package com.ralrovio.checkin.server.model.device

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class TableFilterResult {
    data class Success(val tableFilter: TableFilter) : TableFilterResult()
    data class Error(val data: ResponseErrorData? = null) : TableFilterResult()
}
