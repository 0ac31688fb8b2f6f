package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.ralrovio.checkin.base.formatShortV3
import com.ralrovio.checkin.base.formatTime
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.environment.Environment
import com.ralrovio.environment.OS
import java.util.Locale
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

/**
 * Screen model of the ticket summary. These members handle deleting and downloading
 * ticket photos and update the screen state for them.
 */
class TicketsSummaryScreenModel(
    private val checkinsRepository: CheckInRepository,
    initialState: State
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    fun onShowDeletePhotoModal(file: CheckInFile, activityFeed: TicketActivityFeed.Photo) {
        mutableState.update {
            it.copy(
                onDeletePhotoMode = true,
                checkInTicketDeletePhotos = listOf(file),
                activityFeedToDeleteDate = activityFeed.createdOn
            )
        }
    }

    fun onCloseDeletePhotoModal() {
        mutableState.update {
            it.copy(
                onDeletePhotoMode = false,
                activityFeedToDeleteDate = Clock.System.now()
            )
        }
    }

    fun onDeletePhotoComment() {
        screenModelScope.launchDefault {
            mutableState.update { it.copy(deletePictureInProgress = true) }
            state.value.checkInPhotosCommentDelete.forEach { deleteFile ->
                checkinsRepository.deleteTicketPhotoFile(deleteFile.id)
            }
            mutableState.update {
                it.copy(
                    onDeletePhotoMode = false,
                    checkInTicketDeletePhotos = emptyList(),
                    activityFeedToDeleteDate = Clock.System.now()
                )
            }
            // Reloads the activity feed once all deletions have been requested.
            fetchActivityFeed(0)
        }
    }

    fun onDownloadPhotoFile(destinationPath: String) {
        // The multi-file branch reads the unmodified destinationPath, not this adjusted copy.
        var finalDestinationPath = destinationPath
        // The check matches ".png" anywhere in the path, so "photo" becomes "photo.png" while
        // "a.png.bak" is left as is.
        if (!finalDestinationPath.contains(".png")) {
            finalDestinationPath += ".png"
        }
        screenModelScope.launchDefault {
            // An empty list means a single file is downloaded; otherwise every listed file is
            // saved with a running number.
            if (state.value.localFilesToDownload.isEmpty()) {
                // A blank or missing source name is passed as an empty string instead of being
                // prefixed with "desktop/".
                val fileName = if (state.value.localFileToDownload?.fileName.isNullOrBlank()) {
                    ""
                } else {
                    "desktop/" + (state.value.localFileToDownload?.fileName ?: "")
                }
                downloadFile(finalDestinationPath, fileName)
                // Clears the single-file selection so a later call does not download it again.
                mutableState.update { it.copy(localFileToDownload = null) }
            } else {
                val defaultFileName = "Ticket Photo " + state.value.ticket.uuid.uppercase(Locale.ROOT) + " " +
                    state.value.checkInPhotoUploadDate.formatShortV3() + " at " +
                    state.value.checkInPhotoUploadDate.formatTime().replace(":", ".") + ".png"
                state.value.localFilesToDownload.forEachIndexed { index, localFile ->
                    // Each file gets the chosen name, or the default ticket photo name, with a running number
                    var fileName = if (destinationPath.substringBeforeLast("/") != defaultFileName &&
                        destinationPath.substringBeforeLast("/").isNotEmpty()
                    ) {
                        val extension = localFile.fileName.substringAfterLast(".")
                        // The chosen base name keeps this file's own extension and takes a 1-based
                        // counter; for example, "/home/u/trip.png" with "a.jpg" at index 0 gives
                        // "trip(1).jpg".
                        destinationPath.substringAfterLast("/").substringBeforeLast(".") + "(" + (index + 1) + ")." + extension
                    } else {
                        "Ticket Photo " + state.value.ticket.uuid.uppercase(Locale.ROOT) + " " +
                            state.value.checkInPhotoUploadDate.formatShortV3() + " at " +
                            state.value.checkInPhotoUploadDate.formatTime().replace(":", ".") + "(" + (index + 1) + ").png"
                    }
                    if (!fileName.contains(".png")) {
                        fileName += ".png"
                    }
                    // On Windows only the bare file name is passed on, without the chosen
                    // directory; elsewhere the directory of destinationPath is prefixed.
                    val finalPath = if (Environment.os == OS.WINDOWS) {
                        fileName
                    } else {
                        destinationPath.substringBeforeLast("/") + "/" + fileName
                    }
                    downloadFile(finalPath, "desktop/" + localFile.fileName)
                }
                mutableState.update { it.copy(localFilesToDownload = emptyList()) }
            }
        }
    }
}
