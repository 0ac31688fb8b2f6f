/*
 * Sends one check-in file request through the repository's device API and wraps the outcome as a
 * success or error response.
 */
package com.ralrovio.checkin.repository.checkIn

import com.adcentral.localization.MR
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.server.model.device.CheckInFileRequest
import com.ralrovio.checkin.server.model.device.CheckInFileResponse
import com.ralrovio.checkin.server.model.utils.ResponseErrorData

/**
 * Holds a single request, so every invocation of an instance uploads that same request again.
 */
internal class UploadCheckInPhotoAction(
    private val repository: CheckInRepository,
    private val request: CheckInFileRequest,
) {
    // Service failures are logged and turned into a generic localized error response.
    suspend operator fun invoke(): CheckInFileResponse =
        try {
            val file = repository.apiClient.device.createCheckInFile(request)
            // Only ServiceException is caught, so a null result throws from !! and reaches the
            // caller instead of becoming an Error response.
            CheckInFileResponse.Success(file!!)
        } catch (e: ServiceException) {
            CheckInRepository.logger.w(throwable = e) { "Unexpected error message" }
            CheckInFileResponse.Error(
                ResponseErrorData(
                    message = MR.strings.notifications_unexpected_error_occurred.localized(),
                ),
            )
        }
}
