/*
 * Loads a store's check-in statuses on the IO dispatcher and returns them as
 * CheckInStatusesResult.Success, optionally without archived entries. A ServiceException becomes
 * an Error carrying the exception's status code and a localized generic message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.ralrovio.checkin.server.model.device.CheckInStatusesResult
import com.ralrovio.checkin.server.model.device.DeviceStatusMode
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CheckInRepository.getCheckInStatusesBlock(
    storeId: Int,
    filterArchived: Boolean,
): CheckInStatusesResult {
    return withContext(Dispatchers.IO) {
        // Only ServiceException is caught here; any other exception propagates to the caller.
        try {
            val response = apiClient.device.findCheckInStatusesForStore(storeId)
            CheckInStatusesResult.Success(
                checkInStatuses = if (filterArchived) {
                    // Keeps every status whose mode is anything but ARCHIVE; with filterArchived
                    // false the response passes through unchanged.
                    response.filter { it.mode != DeviceStatusMode.ARCHIVE }
                } else response
            )
        } catch (e: ServiceException) {
            logger.w(e) { "Unexpected error message" }
            CheckInStatusesResult.Error(
                ResponseErrorData(
                    code = e.exceptionStatusCode(),
                    message = MR.strings.notifications_unexpected_error_occurred.localized()
                )
            )
        }
    }
}
