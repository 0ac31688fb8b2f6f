package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInFile
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.client.ServiceException
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.checkin.server.model.device.CreateFileRequest
import com.ralrovio.logger.Logger

/**
 * Repository for check-in ticket photos, activity feed files, local file saving and
 * ticket balance lookups. Some calls log service failures and return null instead of throwing.
 */
class CheckInRepository(
    private val apiClient: CheckInServiceClient,
    private val pgTicketClient: TicketClient,
) : BaseRepository() {

    companion object {
        private val logger: Logger = Logger.getLogger(tag = CheckInRepository::class.java.simpleName)
    }

    suspend fun getTicketBalanceDue(ticketId: Int): Double? =
        withRepositoryContext {
            try {
                // The labelled return ends the lambda with the balance; the trailing null is
                // reached only after a ServiceException, so null means the lookup failed, not a
                // zero balance.
                return@withRepositoryContext apiClient.payments.getTicketBalanceDue(ticketId)
            } catch (ex: ServiceException) {
                logger.w(ex, "getTicketBalanceDue error")
            }

            null
        }

    suspend fun convertHeicFile(fileContent: String): String? =
        withRepositoryContext {
            try {
                // Only ServiceException becomes null; any other exception still propagates to the
                // caller.
                return@withRepositoryContext apiClient.buyback.convertHeicFile(fileContent)
            } catch (ex: ServiceException) {
                logger.w(ex, "Unexpected error message")
            }
            null
        }

    suspend fun getCheckinById(id: Int): CheckIn? = withRepositoryContext {
        // No catch here: service failures propagate instead of returning null.
        return@withRepositoryContext pgTicketClient.getCheckIn(id)
    }

    suspend fun saveLocalFile(
        resourcesPath: String,
        fileName: String,
        content: ByteArray,
    ): String = withRepositoryContext {
        return@withRepositoryContext saveLocalFileWork(resourcesPath, fileName, content)
    }

    suspend fun updateActivityFeedFile(checkinFileId: Int, activityFeedId: Int): CheckInFile? =
        withRepositoryContext {
            return@withRepositoryContext pgTicketClient.updateActivityFeedFile(checkinFileId, activityFeedId)
        }

    suspend fun uploadTicketPhoto(
        storeId: Int,
        fileName: String,
        fileBytesBase64: String,
        extension: String,
        activityFeedId: Int? = null
    ): CheckInFile? {
        // Runs outside withRepositoryContext, on the caller's context, and turns any Exception
        // into a logged null, not only ServiceException.
        return try {
            // activityFeedId is passed by position after named arguments, so it must stay the
            // fifth parameter of CreateFileRequest.
            apiClient.device.createTicketInFile(
                CreateFileRequest(
                    storeId = storeId,
                    fileName = fileName,
                    fileBytesBase64 = fileBytesBase64,
                    extension = extension,
                    activityFeedId
                )
            )
        } catch (ex: Exception) {
            logger.w(ex, "Unexpected error message")
            null
        }
    }

    suspend fun deleteTicketPhotoFile(fileId: Int): Unit =
        withRepositoryContext {
            pgTicketClient.deleteTicketPhotoFile(fileId)
        }

}
