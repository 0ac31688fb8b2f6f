/*
 * Loads the device brands for one device type from the device API and returns them as a
 * FindDeviceBrandsResult rather than throwing. On a ServiceException the failure is logged as a
 * warning and converted into an Error. That Error carries the exception's status code and the
 * shared localized unexpected-error text.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceBrandsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun CheckInRepository.findDeviceBrandsRequest(type: DeviceTypes): FindDeviceBrandsResult {
    return try {
        val response = apiClient.device.findDeviceBrands(type)
        // Only the brands list is kept; the rest of the response is dropped.
        FindDeviceBrandsResult.Success(response.brands)
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message" }
        FindDeviceBrandsResult.Error(
            ResponseErrorData(
                code = exception.exceptionStatusCode(),
                message = MR.strings.notifications_unexpected_error_occurred.localized()
            )
        )
    }
}
