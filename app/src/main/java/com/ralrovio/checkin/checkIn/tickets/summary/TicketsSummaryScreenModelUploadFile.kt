/*
 * Uploads one picked file as a ticket photo for TicketsSummaryScreenModel and keeps its screen
 * state in step with the upload. HEIC input is first sent to the repository for JPEG conversion
 * and the result is saved under Resources.temp. The file is then added to the activity feed as
 * uploading, and uploadTicketPhoto runs. Afterwards the feed entry is replaced by its generated
 * name with an uploaded or error status, and failures are also appended to both error lists.
 */
package com.ralrovio.checkin.checkIn.tickets.summary

import com.adcentral.localization.MR
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.checkin.server.model.utils.FileData
import kotlinx.coroutines.flow.update
import java.util.Base64
import java.util.Locale
import java.util.UUID

internal suspend fun TicketsSummaryScreenModel.uploadFileWork(file: FileData) {
    // HEIC input gets a jpeg key even if conversion later fails, in which case the original HEIC
    // bytes are uploaded under that key.
    val extension = if (file.extension.contains("heic", true)) {
        "jpeg"
    } else {
        file.extension
    }
    // The key is storeId/ticketId/random UUID plus extension, for example "12/345/<uuid>.jpeg".
    // Being unique per call, it identifies this file's feed entry later.
    val fileName: String =
        "${state.value.ticket.storeId}/${state.value.ticket.id}/${UUID.randomUUID()}.$extension"
    var localFile =
        LocalDeviceCheckInFile(file.path, fileName = fileName, status = FileStatus.UPLOADING)
    var heicFile: FileData? = null
    // HEIC images are converted to JPEG by the repository and stored locally before upload
    if (file.extension.contains("heic", true)) {
        val base64 = Base64.getEncoder().encodeToString(file.content)
        val heicConverted =
            checkinsRepository.convertHeicFile(base64)
        // A null conversion leaves heicFile null, so the original path and content stay in use.
        if (heicConverted != null) {
            val fileName = file.name.substringBeforeLast(".") + ".jpeg"
            val fileBytes = Base64.getDecoder().decode(heicConverted)
            val filePath =
                checkinsRepository.saveLocalFile(
                    Resources.temp,
                    fileName,
                    fileBytes,
                )

            heicFile =
                FileData(
                    fileName,
                    filePath,
                    Base64.getDecoder().decode(heicConverted),
                    file.sizeMb,
                    "jpeg",
                )
        }
    }
    if (heicFile != null) {
        localFile = localFile.copy(filePath = heicFile.path)
    }
    // With six or more entries already in the feed, nothing is uploaded. A warning built from the
    // plural string for invalidAmountFiles is emitted, and the function returns without changing
    // state.
    if (state.value.localFilesActivityFeed.size >= 6) {
        val extraAmount = state.value.invalidAmountFiles
        val formattedMessage =
            MR.plurals.photos_limit_drop.localized(
                quantity = extraAmount,
                args = arrayOf(state.value.invalidAmountFiles),
            )
        eventsMutableFlow.emit(
            TicketsSummaryScreenModel.Events.Notification(
                MR.strings.notifications_unexpected_error_occurred.localized(),
                MR.strings.photo_upload_limit_ex.localized(Locale.getDefault(), formattedMessage),
                NotificationType.WARNING,
            ),
        )
        return
    }
    // Show the file as uploading and count it off the pending invalid amount
    mutableState.update {
        it.copy(
            localFilesActivityFeed = state.value.localFilesActivityFeed + localFile,
            invalidAmountFiles = state.value.invalidAmountFiles - 1,
        )
    }
    // Any exception from encoding or uploading becomes ERROR status instead of propagating.
    localFile =
        try {
            val fileContent = if (heicFile != null) heicFile else file
            val uploadAsByteArray =
                Base64.getEncoder().encodeToString(fileContent.content)

            // The last argument is always "jpg", whatever the file's own extension.
            val result = checkinsRepository
                .uploadTicketPhoto(
                    storeId = state.value.store.id,
                    fileName,
                    uploadAsByteArray,
                    "jpg",
                )
            if (result != null) {
                localFile.copy(status = FileStatus.UPLOADED, ticketFile = result)
            } else {
                localFile.copy(status = FileStatus.ERROR)
            }
        } catch (e: Exception) {
            localFile.copy(status = FileStatus.ERROR)
        }

    // Entries are matched on the generated fileName, so only the entry added above changes.
    val newFiles =
        state.value.localFilesActivityFeed.map { currentFile ->
            if (currentFile.fileName == localFile.fileName) {
                localFile
            } else {
                currentFile
            }
        }

    // activityFeedErrorFiles receives the original FileData, not the converted JPEG.
    if (localFile.status == FileStatus.ERROR) {
        mutableState.update {
            it.copy(
                localErrorFiles =
                    state.value.localErrorFiles +
                            localFile,
                activityFeedErrorFiles = state.value.activityFeedErrorFiles + file,
            )
        }
    }
    mutableState.update {
        it.copy(
            localFilesActivityFeed = newFiles,
        )
    }
}
