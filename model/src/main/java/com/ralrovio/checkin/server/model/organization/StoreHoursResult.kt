/*
 * Models a store-hours result as either a list of hours or optional error data.
 */
package com.ralrovio.checkin.server.model.organization

import com.ralrovio.checkin.server.model.utils.ResponseErrorData

sealed class StoreHoursResult {
    data class Success(val hours: List<StoreHour>) : StoreHoursResult()
    data class Error(val data: ResponseErrorData? = null) : StoreHoursResult()
}
