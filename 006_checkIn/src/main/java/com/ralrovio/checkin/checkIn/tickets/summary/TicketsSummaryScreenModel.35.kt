package com.ralrovio.checkin.checkIn.tickets.summary

import androidx.compose.ui.graphics.ImageBitmap
import cafe.adriel.voyager.core.model.StateScreenModel
import com.adcentral.client.model.checkin.ActivityPhotoFile
import com.adcentral.client.model.checkin.CheckIn
import com.adcentral.client.model.checkin.CheckInFile
import com.adcentral.client.model.checkin.CheckInTicketHashtag
import com.adcentral.client.model.checkin.TicketActivityFeed
import com.adcentral.client.model.payment.PaymentTerminalReaderDB
import com.adcentral.client.model.payment.PaymentTypes
import com.ralrovio.adcentral.payments.server.model.StripeStatusLink
import com.ralrovio.checkin.model.ErrorStatus
import com.ralrovio.checkin.server.model.device.LocalCheckInPhotoComment
import com.ralrovio.checkin.server.model.device.LocalDeviceCheckInFile
import com.ralrovio.checkin.server.model.utils.FileData
import kotlinx.datetime.Instant

/**
 * Screen model that holds the ticket summary screen's state and nothing else. The caller builds
 * the full initial State, because State declares no default values. Voyager's StateScreenModel
 * publishes the state as a StateFlow, and StateFlow compares values with equals. Since State is a
 * data class, setting a copy equal to the current value emits nothing, so the UI changes only when
 * at least one field differs.
 */
class TicketsSummaryScreenModel(
    initialState: TicketsSummaryScreenModel.State
) : StateScreenModel<TicketsSummaryScreenModel.State>(initialState) {

    // UI state of the ticket summary screen: checkin search, photos, activity feed and payments.
    data class State(
        val searchCheckinOffset: Int,
        val searchCheckinQuery: String,
        val searchCheckinAllowFetchMoreData: Boolean,
        val searchCheckins: List<CheckIn>,
        val showCheckinsDropdown: Boolean,

        val showCheckoutModal: Boolean,
        val successPaymentModal: Boolean,
        val activityFeedLimit: Int,
        val activityFeedOffset: Int,
        val activityFeeds: List<TicketActivityFeed>,
        val invalidAmountFiles: Int,

        val cameraPreviewError: Boolean,
        val cameraPermissionGranted: Boolean,
        var availableCameras: List<String>,
        val currentCamera: Int,
        val previewCamera: ImageBitmap?,
        val cameraOpened: Boolean,
        val foundCamerasReady: Boolean,
        val previewCameraReady: Boolean,

        val snappedPhotos: List<LocalDeviceCheckInFile>,
        val showPhotos: Boolean,
        val showPhotoCamera: Boolean,
        val showPhotoOptions: Boolean,
        val showContactForm: Boolean,
        val showPhotoChips: Boolean,
        val chipsOptions: List<String>,
        val previewLocalFiles: List<LocalDeviceCheckInFile>,
        val previewPhotoUploadDate: Instant,
        val previewLocalFile: LocalDeviceCheckInFile?,
        val showPreviewPhotoModal: Boolean,
        val enablePreviewDownload: Boolean,
        val previousPreviewPhoto: LocalDeviceCheckInFile?,
        val nextPreviewPhoto: LocalDeviceCheckInFile?,
        val allowPrintReceipt: Boolean,

        val activityFeedQuery: String,
        val hashtags: List<CheckInTicketHashtag>,
        val hashtagsLimit: Int,
        val hashtagsFetchMoreData: Boolean,
        val hashtagsStep: Int,
        val totalHashtags: Int,
        val checkInPhotosComment: List<LocalDeviceCheckInFile>,
        val activityComment: String,
        val showDeletePhotoModal: Boolean,
        val checkInPhotosCommentDelete: List<CheckInFile>,
        val checkInPhotoUploadDate: Instant,
        val activityFeedItemDelete: TicketActivityFeed?,
        val localFilesToDownload: List<CheckInFile>,
        val localFileToDownload: CheckInFile?,
        val showDownloadDialog: Boolean,

        val localPhotosFilePaths: List<LocalCheckInPhotoComment>,
        val localFilesActivityFeed: List<LocalDeviceCheckInFile>,
        val feedLoading: Boolean,
        val localErrorFiles: List<LocalDeviceCheckInFile>,
        val activityFeedErrorFiles: List<FileData>,
        val useCursorBehavior: Boolean,
        val allowLinkCheckin: Boolean,
        val swappedCustomerName: String,
        val paymentMethodSelected: PaymentTypes,
        val originalPaymentMethodSelected: PaymentTypes,
        val showSendDigitalTicketLink: Boolean,
        val showSendLinkConfirmation: Boolean,
        val urlTicketDigital: String,
        val urlStripePayment: String,
        val selectedEmail: String,
        val selectedPhoneCode: String,
        val selectedPhoneNumber: String,
        val editingDiscount: Boolean,
        val showCancelTicketModal: Boolean,
        val sendDigitalTicketOrigin: DigitalTicketOrigin?,
        val stripeStatus: StripeStatusLink?,
        val showCreateStripeAccountModal: Boolean,
        val stripeAccountId: String?,
        val isRefund: Boolean,
        val transactionAmount: Double?,
        val refundLimitCard: Double?,
        val refundLimitCash: Double?,

        val showPaymentError: Boolean,
        val paymentBalanceDue: Double,
        val paymentError: String?,
        val selectedTransactionId: Int?,
        val paying: Boolean,
        val isSharing: Boolean,
        val showTerminalPaymentModal: Boolean,
        val phoneNumberDuplicated: Boolean,
        val showUploadPhotoModal: Boolean,
        val discountEditionAmount: String?,
        val isValidEmail: ErrorStatus,
        val photoFiles: List<ActivityPhotoFile>,

        val terminalReaders: List<PaymentTerminalReaderDB>,
        val terminalReaderSelected: PaymentTerminalReaderDB?,
        val terminalAmount: Double?,
        val showTerminalBusyModal: Boolean,
    )

}
