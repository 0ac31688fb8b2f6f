/*
 * Deletes a device grade through the diagnostic API client and reports the outcome as
 * DeleteDeviceGradeResult, mapping a ServiceException to an Error with a status code and localized
 * generic text.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeleteDeviceGradeResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.deleteDeviceGradeResult(grade: DeleteDeviceGradeRequest) : DeleteDeviceGradeResult =
    try {
        // The client's return value is ignored; success means only that this call finished without
        // throwing.
        apiClient.diagnostic.deleteDeviceGrade(grade)
        // Success always carries true; failure shows up only as the Error variant, never as false.
        DeleteDeviceGradeResult.Success(true)
    } catch (exception: ServiceException) {
        logger.w(exception) { "Unexpected error message"}
        DeleteDeviceGradeResult.Error(ResponseErrorData(
            code = exception.exceptionStatusCode(),
            message = MR.strings.notifications_unexpected_error_occurred.localized()))
    }
