/*
 * Asks the API client to create opening hours for one store and turns the outcome into a
 * StoreHoursResult. On success it carries the hours the server returns; on failure it carries a
 * localized generic message and the exception's status code.
 */
package com.ralrovio.checkin.repository.organization

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.organization.StoreHour
import com.ralrovio.checkin.server.model.organization.StoreHoursResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun OrganizationRepository.requestCreateStoreHours(
    storeId: Int,
    hours: List<StoreHour>
): StoreHoursResult {
    return try {
        val response = apiClient.organization.createStoreHours(storeId, hours)
        StoreHoursResult.Success(response.hours)
    } catch (e: ServiceException) {
        // Only a ServiceException becomes an Error result; any other exception from the call
        // reaches the caller.
        OrganizationRepository.logger.w("Unexpected error message", e)
        StoreHoursResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
