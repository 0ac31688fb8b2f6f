package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.coroutines.launchDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock

class TicketsSummaryScreenModel : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun selectPhotoFileDownload(value: LocalDeviceCheckInFile, activityFeedId: Int?) {
        // The notification is emitted on a separate coroutine, so the state update below does not
        // wait for it. This flow has no replay, so an event emitted while nothing collects is
        // lost.
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.preparing_photos_download.localized(),
                    message = MR.strings.preparing_photos_wait.localized(),
                    notificationType = NotificationType.SUCCESS
                )
            )
        }
        mutableState.update {
            it.copy(ticketFile = value.ticketFile, showLocalFileOptions = true)
        }

        activityFeedId?.let {
            // Runs after the update above. An unknown or null id leaves the previous
            // ticketFileDate in place.
            state.value.activityFeeds.firstOrNull { feed -> feed.id == it }?.let { feed ->
                mutableState.update {
                    it.copy(ticketFileDate = feed.createdOn)
                }
            }
        }
    }

    fun selectActivityPhotoFileDownload(photoFile: CheckInFile) {
        launchDefault(screenModelScope) {
            eventsMutableFlow.emit(
                Events.Notification(
                    title = MR.strings.preparing_photos_download.localized(),
                    message = MR.strings.preparing_photos_wait.localized(),
                    notificationType = NotificationType.SUCCESS
                )
            )
        }
        mutableState.update {
            it.copy(
                ticketFileDate = photoFile.uploadDate,
                ticketFile = photoFile,
                showLocalFileOptions = true
            )
        }
    }

    fun hidePreviewPhotos() {
        mutableState.update {
            it.copy(
                previewPhotos = emptyList(),
                previewPhotosClosedOn = Clock.System.now(),
                checkInFile = null,
                showDownloadBottomSheet = false
            )
        }
    }

    fun onChangePreviewPhoto(isNextPhoto: Boolean) {
        mutableState.update {
            // The neighbour is read from the state as it was before this update.
            it.copy(checkInFile = if (isNextPhoto) state.value.nextPreviewPhoto else state.value.previousPreviewPhoto)
        }
        previewPhotosModalControl()

    }

    fun downloadAllPhotosComment(activityFeedId: Int) {
        state.value.activityFeeds.firstOrNull { it.id == activityFeedId }?.let { activityFeed ->
            activityFeed as TicketActivityFeed.Photo
            mutableState.update {
                it.copy(commentFiles = activityFeed.photos, showLocalFileOptions = true)
            }
        }
    }


    fun onRemoveLocalFile(file: LocalDeviceCheckInFile) {
        // A file matches on both path and name. Every match is dropped from both lists, and no
        // match leaves them unchanged.
        val localFilesUpdated = state.value.localFilesActivityFeed.filterNot {
            it.filePath == file.filePath && it.fileName == file.fileName
        }
        val snapPhotosUpdated = state.value.snappedPhotos.filterNot {
            it.filePath == file.filePath && it.fileName == file.fileName
        }
        mutableState.update {
            it.copy(localFilesActivityFeed = localFilesUpdated, snappedPhotos = snapPhotosUpdated)
        }
    }

    fun onClearFiles() {
        mutableState.update {
            // snappedPhotos is left as it is.
            it.copy(isLocalFilesDownloadOpen = false, commentText = "", localFilesActivityFeed = emptyList())
        }
    }
}
