/*
 * Queries a page of a store's check-ins on the IO dispatcher, passing every filter and paging
 * argument to the device client in declaration order. It copies the response's totalRows and
 * checkIns into DeviceCheckInsResult.Success. A ServiceException is logged as a warning and turned
 * into an Error with its status code and a localized generic message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.ralrovio.checkin.server.model.device.DateFilter
import com.ralrovio.checkin.server.model.device.DeviceCheckInsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * statuses defaults to an empty set, but the parameters after it have no defaults, so a caller
 * that leaves out statuses must name those arguments.
 */
suspend fun CheckInRepository.getCheckIns(
    query: String,
    date: DateFilter,
    statuses: Set<String> = setOf(),
    storeId: Int,
    isArchived: Boolean,
    limit: Int,
    offset: Int
): DeviceCheckInsResult {
    return withContext(Dispatchers.IO) {
        try {
            apiClient.device.findCheckInsForStore(
                query,
                date,
                statuses,
                storeId,
                isArchived,
                limit,
                offset,
            ).let { response ->
                DeviceCheckInsResult.Success(
                    totalRows = response.totalRows,
                    checkIns = response.checkIns
                )
            }
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            DeviceCheckInsResult.Error(
                ResponseErrorData(
                    code = e.exceptionStatusCode(),
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }
}
