/*
 * Asks the diagnostic client for device grades by store for the given request and wraps the reply
 * in a DeviceGradesResult, turning a ServiceException into an Error.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradesResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.findDeviceGradesResult(gradeRequest: DeviceGradesRequest): DeviceGradesResult {
    return try {
        val response = apiClient.diagnostic.findGradesByStore(gradeRequest)
        DeviceGradesResult.Success(response)
    } catch (ex: ServiceException) {
        // Every failure gets the same generic localized message; only code, taken from the
        // exception's status, tells causes apart.
        logger.w(ex, { "Unexpected error message" })
        DeviceGradesResult.Error(
            ResponseErrorData(
                message = MR.strings.notifications_unexpected_error_occurred.localized(),
                code = ex.exceptionStatusCode()
            )
        )
    }
}
