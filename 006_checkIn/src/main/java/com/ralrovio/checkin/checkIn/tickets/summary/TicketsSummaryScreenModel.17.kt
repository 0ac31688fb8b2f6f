package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.isValidPath
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.downloader.FileDownloader
import com.ralrovio.printers.Printers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import java.util.Base64
import java.util.Locale
import java.util.UUID

class TicketsSummaryScreenModel(
    checkinRepository: CheckInRepository,
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    private val checkinsRepository: CheckInRepository = checkinRepository
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun uploadSnapPhotos() {
        onClosePhotoCapture()
        screenModelScope.launchDefault {
            // The activity feed holds at most six files; only the remaining slots are uploaded
            val takeSnapPhotos = when (state.value.localFilesActivityFeed.size) {
                0 -> 6
                1 -> 5
                2 -> 4
                3 -> 3
                4 -> 2
                5 -> 1
                else -> 0
            }
            // ERROR photos are left out of both the upload and the count. With 4 files in the feed
            // and 5 usable photos, 2 are uploaded and 3 are reported as over the limit.
            val snapPhotos = state.value.snappedPhotos.filter { it.status != FileStatus.ERROR }.take(takeSnapPhotos)
            val totalSnapPhotos = state.value.snappedPhotos.filter { it.status != FileStatus.ERROR }.size
            val invalidSnapedPhotos = totalSnapPhotos - snapPhotos.size
            if (invalidSnapedPhotos > 0) {
                val photosText = MR.plurals.photos_exceeded_limit.localized(
                    quantity = invalidSnapedPhotos,
                    args = arrayOf(invalidSnapedPhotos)
                )
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.notifications_unexpected_error_occurred.localized(),
                        text = MR.strings.file_size_exceeded.localized(Locale.getDefault(), photosText),
                        type = NotificationType.WARNING,
                    )
                )
            }
            // Photos upload one after another. A failure marks only that photo and the loop
            // continues.
            snapPhotos.forEach { snapPhoto ->

                val fileName = state.value.ticket.storeId + "/" + state.value.ticket.id + "/" + UUID.randomUUID() + ".png"
                // The entry joins the feed as UPLOADING before the upload starts, so it is visible
                // while in progress.
                var localFile = LocalDeviceCheckInFile(
                    filePath = snapPhoto.filePath,
                    status = FileStatus.UPLOADING,
                    fileName = fileName,
                )
                mutableState.update {
                    it.copy(
                        localFilesActivityFeed = state.value.localFilesActivityFeed + localFile,
                        invalidAmountFiles = state.value.invalidAmountFiles - 1
                    )
                }

                val snapFileContent = FileDownloader.getFileContent(snapPhoto.filePath)

                // A null result or any exception turns the entry into ERROR instead of ending the
                // coroutine.
                localFile = try {
                    val uploadResult = checkinsRepository.uploadTicketPhoto(
                        ticketId = state.value.store.id,
                        photoName = localFile.fileName,
                        content = Base64.getEncoder().encodeToString(snapFileContent),
                        type = "jpg"
                    )
                    uploadResult?.let {
                        localFile.copy(
                            status = FileStatus.UPLOADED,
                            checkInFile = it
                        )
                    } ?: localFile.copy(status = FileStatus.ERROR)
                } catch (e: Exception) {
                    localFile.copy(status = FileStatus.ERROR)
                }

                // Entries are matched by fileName, which the random UUID keeps unique per photo.
                val localFiles = state.value.localFilesActivityFeed.map {
                    if (it.fileName == localFile.fileName) localFile else it
                }

                // photosUploaded is set after every photo, including those that ended in ERROR.
                mutableState.update {
                    it.copy(
                        localFilesActivityFeed = localFiles,
                        photosUploaded = true
                    )
                }

            }
        }
    }

    fun onPrintReport(checkin: CheckIn) {
        val reportPath = "${Resources.temp}/Report-${checkin.uuid.uppercase()}.pdf"
        // The dialog opens only when the report file path checks out. Otherwise an error
        // notification is sent.
        if (reportPath.isValidPath()) {
            Printers.printReportDialog(reportPath)
        } else {
            // emit suspends, so it needs a coroutine. This flow has no replay, so the event is
            // lost if nothing is collecting it.
            screenModelScope.launchDefault {
                eventsMutableFlow.emit(
                    Events.Notification(
                        title = MR.strings.printing_failed.localized(),
                        text = MR.strings.issue_printing.localized(),
                        NotificationType.ERROR
                    )
                )
            }
        }
    }

    fun onDownloadReport(checkin: CheckIn, pathToSave: String) {
        // The download runs without waiting, and nothing here reports its result.
        screenModelScope.launchDefault {
            checkinsRepository.downloadReport(checkin, pathToSave)
        }
    }

}
