package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.runtime.internal.StabilityInferred
import cafe.adriel.voyager.core.model.StateScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.NotificationType
import com.ralrovio.checkin.server.model.utils.FileData
import com.ralrovio.coroutines.launchDefault
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class TicketsSummaryScreenModel(
    private val pricerClient: CheckInClient,
    private val kv: KeyValueStorage<Settings>,
    private val photosRepository: PhotosCollectionRepository
) : StateScreenModel<State>(State.Loading) {

    /**
     * With no replay, events emitted while nothing collects are lost.
     */
    private val eventsMutableFlow = MutableSharedFlow<Events>()

    fun onUploadFiles(files: List<FileData>) {
        launchDefault(screenModelScope) {
            mutableState.update { it.copy(uploadSize = 0) }

            val validExtensions = listOf("png", "jpg", "jpeg", "heic")
            // Files over 10 MB or with an unsupported extension are skipped and reported afterwards.
            val exceedLimitFiles = mutableListOf<FileData>()
            val invalidFiles = mutableListOf<FileData>()
            // Size is checked before the extension, so an oversized file with an unsupported
            // extension is counted only as over the limit. Each dropped file lands in exactly one
            // list. A file of exactly 10.0 MB passes.
            val validFiles = files.filter { file ->
                val isValidSize = (file.sizeMb > 10.0).not()

                if (isValidSize.not()) {
                    exceedLimitFiles.add(file)
                    return@filter false
                }

                val isValidFormat =
                    validExtensions.contains(file.extension.lowercase())
                if (isValidFormat.not()) {
                    invalidFiles.add(file)
                    return@filter false
                }

                true
            }

            // Uploads run one after another. Each upload returns only when every coroutine it
            // started has finished, so uploadSize is set after all uploads. A failure stops the
            // remaining uploads and the warnings.
            validFiles.forEach { file -> uploadFile(file) }

            val dropInvalid = exceedLimitFiles.size
            val dropFormatInvalid = invalidFiles.size
            val drops = exceedLimitFiles.size + invalidFiles.size
            // For example, 5 files with 1 oversized and 1 ".gif" give an uploadSize of 3.
            mutableState.update { it.copy(uploadSize = files.size - drops) }

            if (dropInvalid > 0)
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        MR.strings.photo_upload_limit_ex.localized(
                            Locale.getDefault(),
                            MR.plurals.photos_limit_drop.localized(
                                quantity = dropInvalid,
                                args = *arrayOf(dropInvalid)
                            )
                        ),
                        NotificationType.WARNING
                    ),
                )

            if (dropFormatInvalid > 0)
                eventsMutableFlow.emit(
                    Events.Notification(
                        MR.strings.notifications_unexpected_error_occurred.localized(),
                        MR.strings.format_not_compatible.localized(
                            Locale.getDefault(),
                            MR.plurals.photos_format_incompatible.localized(
                                quantity = dropFormatInvalid,
                                args = *arrayOf(dropFormatInvalid)
                            )
                        ),
                        NotificationType.WARNING
                    ),
                )
        }

    }

    private suspend fun uploadFile(file: FileData) {
        coroutineScope {
            uploadFileBlock(file, this)
        }
    }

}
