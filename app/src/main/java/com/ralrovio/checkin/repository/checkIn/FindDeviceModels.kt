/*
 * Loads the device models for a device type and brand id from the device API and returns them as a
 * FindDeviceModelsResult. It follows the same pattern as the brand lookup: the models list comes
 * back as Success. A ServiceException is logged and mapped to an Error with its status code and a
 * generic localized message.
 */
package com.ralrovio.checkin.repository.checkIn

import com.ralrovio.checkin.repository.checkIn.CheckInRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.device.DeviceTypes
import com.ralrovio.checkin.server.model.device.FindDeviceModelsResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun CheckInRepository.findDeviceModelsRequest(
    type: DeviceTypes,
    brandId: Int
): FindDeviceModelsResult {
    return try {
        // The type and brandId are passed straight to the client without checks here.
        val response = apiClient.device.findDeviceModels(type, brandId)
        FindDeviceModelsResult.Success(response.models)
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message" }
        FindDeviceModelsResult.Error(
            ResponseErrorData(
                code = exception.exceptionStatusCode(),
                message = MR.strings.notifications_unexpected_error_occurred.localized()
            )
        )
    }
}
