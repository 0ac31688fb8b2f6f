package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.client.model.checkin.CheckInFile
import com.ralrovio.camera.Camera
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.coroutines.launchDefault
import com.ralrovio.iosdevicetester.CameraDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

@Suppress("StringLiteralDuplication")
class TicketsSummaryScreenModel : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {
    private val cameraJobs = mutableListOf<Job>()
    private var camerasInfo: List<CameraDevice>? = null

    fun onOpenPhotoCapture() {
        screenModelScope.launchDefault {
            // Clear cameras, selection and captured photos before the slow camera listing, so the
            // capture view opens without leftovers from an earlier session.
            mutableState.update {
                it.copy(
                    availableCameras = emptyList(),
                    selectedCameraIndex = 0,
                    capturedPhotos = emptyList(),
                    showPhotoCapture = true
                )
            }
            // Camera.listCameras() may return null. Then camerasInfo stays null and
            // availableCameras becomes empty, yet camerasLoaded is still set to true.
            camerasInfo = Camera.listCameras()?.sortedBy { it.name }
            val cameras = mutableListOf<String>()
            camerasInfo?.forEach { camera ->
                cameras.add(camera.name)
            }
            mutableState.update {
                it.copy(
                    availableCameras = cameras.toList().sortedBy { name -> name },
                    camerasLoaded = true
                )
            }
            // Camera jobs start only when at least one camera was found, and each is kept in
            // cameraJobs.
            if (state.value.availableCameras.isNotEmpty()) {
                cameraJobs.add(screenModelScope.launch(Dispatchers.Main) { })
                // Wait briefly before starting the second camera job
                delay(1000)
                cameraJobs.add(screenModelScope.launch { })
            }
        }
    }

    fun onCreateActivityComment(comment: String) {
        screenModelScope.launchDefault { }
    }

    fun onSelectPhotoChip(
        value: String
    ) {
        // The chip text is appended after a space, and suggestions and focus are dropped.
        mutableState.update {
            it.copy(
                showCommentSuggestions = false,
                activityComment = state.value.activityComment + " $value",
                isCommentFocused = false
            )
        }
    }

    fun onCommentChange(
        value: String
    ) {
        mutableState.update {
            it.copy(
                activityComment = value,
                isCommentFocused = true
            )
        }
    }

    fun onSelectLocalPhotoPreview(localFile: LocalDeviceCheckInFile) {
        // A local preview shows the whole local activity feed, dated now, with isSelected false.
        mutableState.update {
            it.copy(
                selectedPhotos = state.value.localFilesActivityFeed,
                activityFeedDate = Clock.System.now(),
                selectedLocalFile = localFile,
                isPreviewVisible = true,
                isSelected = false
            )
        }
        // Called after the update, so it sees the new selection.
        previewPhotosModalControl()
    }

    fun onSelectFeedPhotoPreview(file: CheckInFile, photos: List<CheckInFile>) {
        // Each feed photo is wrapped as a DOWNLOADED local file. The path comes from photoFiles
        // matched by fileId, and falls back to an empty path when there is no match.
        val localFilePhotos = photos.map { photoFile ->
            LocalDeviceCheckInFile(
                filePath = state.value.photoFiles.firstOrNull { it.fileId == photoFile.id }
                    ?.filePath
                    .orEmpty(),
                fileName = photoFile.fileName,
                status = FileStatus.DOWNLOADED,
                ticketFile = photoFile
            )
        }
        // We must have the photoFile be a reference to the collection selectedPhotos so isSelected marker works
        // NOTE: not sure if this is even relevant...I can only see preview screens here...
        val selectedPhoto = localFilePhotos.firstOrNull { photoFile ->
            (photoFile.fileName == file.fileName && photoFile.filePath == file.fileUrl) ||
                photoFile.ticketFile?.let { it.id == file.id } == true
        }
        // Feed previews carry the file's upload date and isSelected true, unlike local previews.
        mutableState.update {
            it.copy(
                selectedPhotos = localFilePhotos,
                activityFeedDate = file.uploadDate,
                selectedLocalFile = selectedPhoto,
                isPreviewVisible = true,
                isSelected = true
            )
        }
        previewPhotosModalControl()
    }

    fun onShowPhotoOptions(
        value: Boolean
    ) {
        mutableState.update {
            it.copy(
                showPhotoOptions = value
            )
        }
    }
}
