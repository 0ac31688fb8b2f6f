package com.ralrovio.checkin.repository.checkIn

import com.adcentral.apiclient.checkin.TicketClient
import com.adcentral.client.AdCentralClientException
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckinPaymentStatus
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.ralrovio.checkin.client.CheckInServiceClient
import com.ralrovio.checkin.repository.BaseRepository
import com.ralrovio.logger.Logger
import java.io.File

class CheckInRepository(
    internal val apiClient: CheckInServiceClient,
    internal val pgTicketClient: TicketClient
) : BaseRepository() {

    companion object {
        /**
         * Must be assigned before any failure is logged; reading it unset throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var logger: Logger
    }

    suspend fun updateCheckinTicketPaymentStatus(id: Int, status: CheckinPaymentStatus) = withRepositoryContext {
        pgTicketClient.updateCheckinTicketPaymentStatus(id, status)
    }

    suspend fun searchAllCheckinsByTicket(
        query: String,
        ticketId: Int,
        storeId: Int,
        limit: Int,
        offset: Int
    ): List<CheckIn> = withRepositoryContext {
        pgTicketClient.searchAllCheckinsByTicket(
            query, ticketId, storeId, limit, offset
        )
    }

    suspend fun getTicketActivityFeed(query:String, storeId: Int, ticketId: Int, offset: Int, limit: Int) = withRepositoryContext {
        // Client errors and null pointers during the fetch become an empty list instead of
        // propagating.
        try {
            pgTicketClient.getTicketActivityFeeds(query, storeId, ticketId, offset, limit)
        }catch (e:AdCentralClientException){
            logger.w(e) { "Unexpected error message" }
            listOf()
        }catch (e:NullPointerException){
            logger.w(e) { "Unexpected error message" }
            listOf()
        }
    }
    /**
     * Returns the saved file's absolute path, or "" on any failure.
     */
    suspend fun getTicketFile(resourcesPath: String, filePath: String): String = withRepositoryContext {
        try {
            // The download runs before the path check, so a null body or a failed request also
            // ends in the catch and returns "".
            val fileContent = apiClient.ticketsService.getTicketFile(filePath) ?: throw IllegalStateException("Couldn\u00b4t download ticket file")
            val path: String = resourcesPath.trim()
            // Caminho do novo arquivo com o nome especificado
            val baseDir = File(path + "/assets/checkin-files").canonicalFile
            val fileToSve= File(path+"/assets/checkin-files/"+filePath)
            val targetFile = fileToSve.canonicalFile
            // Canonical paths resolve ".." and symlinks, so a filePath like "../x", or an empty
            // one that resolves to the folder itself, is rejected here; the catch below turns this
            // into "".
            if (targetFile == baseDir || !targetFile.toPath().startsWith(baseDir.toPath())) {
                throw IllegalArgumentException("Invalid ticket file path")
            }

            // Verificar se a pasta do arquivo já existe, e se não existir, criá-la
            if (!fileToSve.parentFile.exists()) {
                fileToSve.parentFile.mkdirs()
            }

            fileToSve.writeBytes(fileContent)


            fileToSve.absolutePath
        }catch (e: Exception){
            logger.w(e) { "Couldn't download ticket file" }
            ""
        }
    }

    suspend fun updateTicketActivityFeed(activityFeed: TicketActivityFeed) = withRepositoryContext {
        pgTicketClient.updateTicketActivityFeed(activityFeed)
    }

}
