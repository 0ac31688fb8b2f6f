/*
 * Posts a device grade update through the diagnostic API client and reports the outcome as
 * DeviceGradeResult: Success with the server reply, or Error on ServiceException.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResult
import com.ralrovio.checkin.server.model.diagnostic.UpdateDeviceGradeRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.updateDeviceGradeResult(grade: UpdateDeviceGradeRequest): DeviceGradeResult {
    return try {
        DeviceGradeResult.Success(apiClient.diagnostic.updateDeviceGrade(grade))
    } catch (e: ServiceException) {
        DiagnosticRepository.logger.w(e) { "Unexpected error message" }
        // Only ServiceException is turned into an Error; any other exception from the call
        // propagates out of this suspend function unchanged.
        DeviceGradeResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = e.exceptionStatusCode()
            )
        )
    }
}
