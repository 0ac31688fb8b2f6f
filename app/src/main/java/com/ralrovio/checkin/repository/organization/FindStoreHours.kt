/*
 * Loads one store's hours into StoreHoursResult.Success, or logs a ServiceException and returns
 * Error with generic localized text and its status code.
 */
package com.ralrovio.checkin.repository.organization

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.organization.StoreHoursResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

/**
 * Yields the same StoreHoursResult as requestCreateStoreHours, so callers can handle both the same
 * way. Other exceptions propagate.
 */
internal suspend fun OrganizationRepository.requestFindStoreHours(storeId: Int): StoreHoursResult {
    return try {
        val response = apiClient.organization.findStoreHours(storeId)
        // The server's hours list is passed on unchecked, so an empty list still counts as
        // Success.
        StoreHoursResult.Success(response.hours)
    } catch (e: ServiceException) {
        OrganizationRepository.logger.w("Unexpected error message", e)
        StoreHoursResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
