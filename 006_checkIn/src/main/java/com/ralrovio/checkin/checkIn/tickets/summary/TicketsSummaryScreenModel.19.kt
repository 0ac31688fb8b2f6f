package com.ralrovio.checkin.checkIn.tickets.summary

import cafe.adriel.voyager.core.model.StateScreenModel
import com.ralrovio.camera.Camera
import com.ralrovio.checkin.base.util.Resources
import com.ralrovio.checkin.server.model.device.FileStatus
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.downloader.FileDownloader
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update

class TicketsSummaryScreenModel : StateScreenModel<TicketsSummaryScreenModel.State>() {
    private val cameraJobs = emptyList<Job>().toMutableList()
    private var photoCount = 0

    fun onSnapPhoto() {
        val fileName = "${Resources.temp}/assets/checkin-files/photo-$photoCount.png"
        Camera.savePhoto(fileName)

        // Photos larger than 10 MB are marked as failed.
        val size = FileDownloader.getFileSize(fileName)
        val localDeviceFile = LocalDeviceCheckInFile(
            fileId = fileName,
            status = if (size <= 10) FileStatus.UPLOADED else FileStatus.ERROR,
            localDeviceFilePath = fileName,
        )

        // Copies the list and appends, so the state gets a new list instead of a mutated one.
        val snappedPhotos = buildList {
            addAll(state.value.snappedPhotos)
            add(localDeviceFile)
        }

        mutableState.update {
            it.copy(
                snappedPhotos = snappedPhotos,
                hasSnappedPhotos = true
            )
        }

        // Advanced only after the state update, so if saving throws, the next snap reuses the same
        // file name.
        photoCount++
    }

    fun onHideDownloadDialog() = mutableState.update {
        it.copy(showDownloadDialog = false)
    }

    private suspend fun startCameraPreview(output: String) {
        Camera.startPreview(output).collect { previewFrame ->
            if (previewFrame != null) {
                mutableState.update {
                    it.copy(
                        cameraPreviewFrame = previewFrame,
                        isCameraLoading = false
                    )
                }
            } else if (state.value.cameraOpened) {
                mutableState.update {
                    it.copy(
                        isCameraLoading = true
                    )
                }
            }

            // Every emission, even a null frame, marks the camera opened, so only nulls after the
            // first emission switch to loading.
            mutableState.update {
                it.copy(
                    cameraOpened = true
                )
            }
        }
    }

    private fun previewPhotosModalControl() {
        var previous: LocalDeviceCheckInFile? = null
        var next: LocalDeviceCheckInFile? = null
        // If several entries equal the shown file, the last match sets the neighbours; if none
        // match, both stay null.
        state.value.previewLocalFiles.forEachIndexed { index, value ->
            if (value == state.value.previewLocalFile) {
                previous =
                    if (index == 0) null else state.value.previewLocalFiles[index - 1]
                next =
                    if (state.value.previewLocalFiles.size > index + 1) state.value.previewLocalFiles[index + 1] else null
            }
        }

        mutableState.update { it.copy(previousLocalFile = previous, nextLocalFile = next) }
    }

    private fun stopCameraJobs() {
        mutableState.update {
            it.copy(
                isCameraAnalysisRunning = false,
                isCameraVisible = false,
                cameraOpened = false
            )
        }
        Camera.closeCamera()
        cameraJobs.forEach { job -> job.cancel() }
    }
}
