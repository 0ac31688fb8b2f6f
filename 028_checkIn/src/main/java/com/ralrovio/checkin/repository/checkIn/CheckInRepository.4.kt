package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.device.CheckinLogsClient
import com.adcentral.client.model.device.DeviceLog
import com.adcentral.localization.MR
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.model.DateRange
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsRequest
import com.ralrovio.checkin.server.model.device.ArchiveCheckInsResult
import com.ralrovio.checkin.server.model.device.CheckInAnalyticStatusResult
import com.ralrovio.checkin.server.model.device.CheckInDeviceLogsRequest
import com.ralrovio.checkin.server.model.device.CheckInFileRequest
import com.ralrovio.checkin.server.model.device.CheckInFileResponse
import com.ralrovio.checkin.server.model.device.CheckInStatusNotificationResult
import com.ralrovio.checkin.server.model.device.CreateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.device.UpdateCheckInStatusNotificationRequest
import com.ralrovio.checkin.server.model.utils.ResponseErrorData
import com.ralrovio.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Converts ServiceException from the check-in service into result objects, empty strings or null,
 * so callers check results instead of catching.
 */
class CheckInRepository(
    private val apiClient: CheckInServiceClient,
    private val pgCheckinLogsClient: CheckinLogsClient
) : BaseRepository() {

    companion object {
        private val logger = Logger.withTag("CheckInRepository")
    }

    suspend fun createStatusNotification(req: CreateCheckInStatusNotificationRequest): CheckInStatusNotificationResult =
        withRepositoryContext {
            try {
                apiClient.device.createStatusNotification(req).let {
                    CheckInStatusNotificationResult.Success(
                        notification = it.notification
                    )
                }
            } catch (e: ServiceException) {
                // Only ServiceException is caught; any other exception reaches the caller. The
                // service's own message is dropped in favour of a generic localized one.
                logger.w(e) { "Unexpected error message" }
                CheckInStatusNotificationResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }
        }

    suspend fun updateStatusNotification(req: UpdateCheckInStatusNotificationRequest): CheckInStatusNotificationResult =
        withRepositoryContext {
            try {
                apiClient.device.updateStatusNotification(req).let {
                    CheckInStatusNotificationResult.Success(
                        notification = it.notification
                    )
                }
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                CheckInStatusNotificationResult.Error(
                    ResponseErrorData(message = MR.strings.notifications_unexpected_error_occurred.localized())
                )
            }
        }

    /**
     * Returns an empty string when the service throws ServiceException, so callers must treat an
     * empty result as "no URL".
     */
    suspend fun getCheckInStatusUrl(checkInId: String): String =
        withRepositoryContext {
            try {
                apiClient.device.getCheckInStatusUrl(checkInId)
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                ""
            }
        }

    /**
     * On ServiceException this falls back to an empty string, the same as getCheckInStatusUrl.
     */
    suspend fun getCheckInStatusPreviewUrl(storeId: Int): String =
        withRepositoryContext {
            try {
                apiClient.device.getCheckInStatusPreviewUrl(storeId)
            } catch (e: ServiceException) {
                logger.w(e) { "Unexpected error message" }
                ""
            }
        }


    /**
     * Nothing is caught here, so any error handling is left to uploadCheckInPhotoBody.
     */
    suspend fun uploadCheckInPhoto(request: CheckInFileRequest): CheckInFileResponse =
        withRepositoryContext {
            uploadCheckInPhotoBody(request)
        }

    suspend fun uploadCheckInDeviceRawFile(request: CheckInDeviceLogsRequest): DeviceLog? =
        withRepositoryContext {
            try {
                apiClient.device.uploadCheckInDeviceRawFile(request)
                // The log record is created only after the raw file upload returns, so a failed
                // upload leaves no record and yields null.
                pgCheckinLogsClient.createDeviceLog(request.storeId, request.testId, request.fileName)
            } catch (e: ServiceException) {
                logger.w(e) { "The device raw file couldn't upload correctly." }
                null
            }
        }


    suspend fun deleteCheckInFiles(resourcesPath: String) {
        // Runs on Dispatchers.IO rather than withRepositoryContext, so blocking work in the body
        // stays off the caller's dispatcher.
        withContext(Dispatchers.IO) {
            deleteCheckInFilesBody(resourcesPath)
        }
    }

    suspend fun archiveDeviceCheckIn(req: ArchiveCheckInsRequest): ArchiveCheckInsResult =
        withRepositoryContext {
            archiveDeviceCheckInBody(req)
        }

    suspend fun unarchiveDeviceCheckIn(req: ArchiveCheckInsRequest): ArchiveCheckInsResult =
        withRepositoryContext {
            unarchiveDeviceCheckInBody(req)
        }

    suspend fun findCheckInsStatusAnalytics(storeId: Int, range: DateRange): CheckInAnalyticStatusResult =
        withRepositoryContext {
            findCheckInsStatusAnalyticsBody(storeId, range)
        }
}
