package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.ralrovio.checkin.repository.checkIn.CheckInRepository
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.coroutines.launchDefault
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TicketsSummaryScreenModel(
    internal val checkinsRepository: CheckInRepository
) : StateScreenModel<TicketsSummaryScreenModel.State>(State()) {

    /**
     * Jobs started by camera switches, kept so they can be stopped when the camera changes or
     * capture closes.
     */
    private val cameraJobs = mutableListOf<Job>()

    /**
     * Restarts the upload of the given file.
     * @param fileName Name of the file that failed to upload.
     */
    fun onRetryUpload(fileName: String) {
        launchDefault(screenModelScope) {
            // Retry runs only when the file is listed both locally and in the activity feed, since
            // the upload needs the feed entry's bytes and the local entry's state.
            if (state.value.localErrorFiles.any {it.fileName == fileName } &&
                state.value.activityFeedErrorFiles.any { it.name == fileName }) {
                //Set local error to uploading
                val localErrorFiles = state.value.localErrorFiles.map { error ->
                    if (error.fileName == fileName) {
                        // Marks the entry UPLOADING before the upload call so the UI shows
                        // progress while it runs.
                        error.copy(status = FileStatus.UPLOADING)
                    } else {
                        error
                    }
                }

                mutableState.update {
                    it.copy(localErrorFiles = localErrorFiles)
                }

                val errorFile = state.value.activityFeedErrorFiles.find {
                    it.name == fileName
                }
                val errorFileLocal = state.value.localErrorFiles.find {
                    it.fileName == fileName
                }
                val localErrorFile = try {
                    // A null server id counts as a failure, like a thrown exception; either way
                    // the entry ends as ERROR.
                    val ticketPhotoServerId = checkinsRepository.uploadTicketPhoto(
                        storeId = state.value.store.id,
                        fileName = fileName,
                        content = Base64.getEncoder().encodeToString(errorFile!!.content),
                        extension = "jpg"
                    )
                    ticketPhotoServerId?.let {
                        errorFileLocal!!.copy(status = FileStatus.UPLOADED, fileId = ticketPhotoServerId)
                    } ?: errorFileLocal!!.copy(status = FileStatus.ERROR)
                } catch (e: Exception) {
                    errorFileLocal!!.copy(status = FileStatus.ERROR)
                }

                // The local entry stays only while still ERROR; an uploaded file drops out of the
                // list.
                val localErrorFilesList = state.value.localErrorFiles.mapNotNull { error ->
                    if (error.fileName == fileName) {
                        localErrorFile.takeIf { it.status == FileStatus.ERROR }
                    } else {
                        error
                    }
                }
                // The feed entry is dropped only on UPLOADED, so the bytes stay available for
                // another retry.
                val errorFileList = state.value.activityFeedErrorFiles.mapNotNull { error ->
                    if (error.name == fileName) {
                        error.takeIf { localErrorFile.status != FileStatus.UPLOADED }
                    } else {
                        error
                    }
                }
                // Drop the files that were uploaded from the error lists
                mutableState.update {
                    it.copy(localErrorFiles = localErrorFilesList, activityFeedErrorFiles = errorFileList)
                }
            }
        }
    }

    /**
     * Switches the active camera and restarts the camera jobs after a short delay.
     * @param cameraSelected Index of the selected camera.
     */
    fun onSwitchCamera(cameraSelected: Int) {
        launchDefault(screenModelScope) {
            // Earlier camera jobs are stopped before the new selection is stored, so an older job
            // does not write its ids after the new one.
            stopCameraJobs()
            mutableState.update {
                it.copy(cameraSelected = cameraSelected, isCameraOrientationChanged = true)
            }
            // Closing the recording and clearing the photo list run on the main dispatcher.
            screenModelScope.launch(Dispatchers.Main) {
                if (state.value.cameraRecording != null) {
                    // Close Video Recording
                    state.value.cameraRecording?.close()
                    mutableState.update {
                        it.copy(cameraRecording = null)
                    }
                }
                if (state.value.cameraPhotoLatestList.size > 0) {
                    state.value.cameraPhotoLatestList = emptyList()
                }
                mutableState.update {
                    it.copy(cameraUpdating = true)
                }
            }
            // Waits one second before assigning new camera ids, giving the closed recording time
            // to settle.
            delay(1000)
            cameraJobs.add(
            screenModelScope.launch {
                // Retries every second until the ids are set without an exception, then stops.
                while (true) {
                    try {
                        // These platforms and modes set only the video id; otherwise the photo id
                        // is set too.
                        if ((Platform.isAndroid() && state.value.cameraVideoLatestList.any { it.videoRecordMode == VideoRecordMode.CUSTOM_VIDEO }) ||
                            Platform.isAndroidTV() || Platform.isIos()
                        ) {
                            // 0 selects the back camera and 1 the front; any other index leaves
                            // the ids unchanged.
                            when (cameraSelected) {
                                0 -> {
                                    mutableState.update {
                                        it.copy(cameraVideoId = AppContext.get().backVideoId)
                                    }
                                }

                                1 -> {
                                    mutableState.update {
                                        it.copy(cameraVideoId = AppContext.get().frontVideoId)
                                    }
                                }
                            }
                        } else {
                            when (cameraSelected) {
                                0 -> {
                                    mutableState.update {
                                        it.copy(cameraVideoId = AppContext.get().backVideoId)
                                    }
                                }

                                1 -> {
                                    mutableState.update {
                                        it.copy(cameraVideoId = AppContext.get().frontVideoId)
                                    }
                                }
                            }
                            when (cameraSelected) {
                                0 -> {
                                    mutableState.update {
                                        it.copy(cameraPhotoId = AppContext.get().backPhotoId)
                                    }
                                }

                                1 -> {
                                    mutableState.update {
                                        it.copy(cameraPhotoId = AppContext.get().frontPhotoId)
                                    }
                                }
                            }
                        }
                        break
                    } catch (e: Exception) {
                        delay(1000)
                    }
                }
            })
        }
    }

    /** Closes the photo capture and cancels any ongoing camera jobs. */
    fun onClosePhotoCapture() {
        mutableState.update {
            it.copy(showCamera = false)
        }
        stopCameraJobs()
    }
}
