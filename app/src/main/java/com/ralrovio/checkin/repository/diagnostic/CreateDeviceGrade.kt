/*
 * Creates a device grade through the diagnostic API client and returns DeviceGradeResult: Success
 * wraps the client's reply, and Error holds a status code and a localized generic message.
 */
package com.ralrovio.checkin.repository.diagnostic

import com.ralrovio.checkin.repository.diagnostic.DiagnosticRepository.Companion.logger
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.client.exceptionStatusCode
import com.ralrovio.checkin.server.model.diagnostic.CreateDeviceGradeRequest
import com.ralrovio.checkin.server.model.diagnostic.DeviceGradeResult
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

internal suspend fun DiagnosticRepository.createDeviceGradeResult(grade: CreateDeviceGradeRequest) : DeviceGradeResult =
    try {
        DeviceGradeResult.Success(apiClient.diagnostic.createDeviceGrade(grade))
    } catch (exception: ServiceException) {
        // The exception is attached to the warning because the Error result below keeps only its
        // status code.
        logger.w(exception) { "Unexpected error message"}
        DeviceGradeResult.Error(ResponseErrorData(
            code = exception.exceptionStatusCode(),
            message = MR.strings.notifications_unexpected_error_occurred.localized()))
    }
